package com.app.ads.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service, which is not had here: it only logs what it is given. */
public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackScreen(Activity activity, String screen) {
        Log.i("AnalyticsTracker", "screen " + screen);
    }

    public void trackEvent(Context context, String category, String action) {
        Log.i("AnalyticsTracker", "event " + category + ": " + action);
    }
}
