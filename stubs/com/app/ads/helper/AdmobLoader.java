package com.app.ads.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;

import com.google.android.gms.ads.AdView;

/** Stand-in for the banner ad loader, which is not had here: loadAd shows a placeholder banner. */
public final class AdmobLoader {

    private final AdView adView;

    public AdmobLoader(AdView adView, Activity activity) {
        this.adView = adView;
    }

    public void loadAd() {
        adView.setText("Ad");
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.LTGRAY);
    }
}
