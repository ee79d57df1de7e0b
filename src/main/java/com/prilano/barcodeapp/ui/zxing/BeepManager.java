/*
 * Gives the detection feedback for an activity. updatePrefs reads the beep and vibrate settings
 * and creates the ToneGenerator when beeping is on. playBeep uses the values read last, so it does
 * nothing before the first updatePrefs. close releases the generator.
 */
package com.prilano.barcodeapp.ui.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/** Beeps and vibrates on a detection, as the beep options of R.xml.preferences say. */
public final class BeepManager {

    private final Activity activity;
    private boolean beep;
    private boolean vibrate;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        beep = prefs.getBoolean("g_preferences_beep", true);
        vibrate = prefs.getBoolean("g_preferences_vibrate", false);
        // The generator is made only once and is kept even if beep is later turned off. After
        // close, updatePrefs has to run again before a beep is played.
        if (beep && toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    }

    public void playBeep() {
        if (beep)
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        // Both the tone and the vibration last 200 ms.
        if (vibrate)
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
    }

    public void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
