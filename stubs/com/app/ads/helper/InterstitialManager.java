package com.app.ads.helper;

import android.content.Context;
import android.util.Log;

/** Stand-in for the interstitial ad service, which is not had here: it logs instead of showing an ad. */
public final class InterstitialManager {

    private static final InterstitialManager INSTANCE = new InterstitialManager();

    public boolean isInitialized;

    public static InterstitialManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String key) {
        isInitialized = true;
    }

    /** Returns whether an interstitial was shown: one is, once initialized. */
    public boolean showInterstitial() {
        Log.i("InterstitialManager", "interstitial shown: " + isInitialized);
        return isInitialized;
    }

    public void onRateDialogExit() {
    }

    public void onRateDialogCancel() {
    }
}
