package com.prilano.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One scan: its text, the time it was kept in the history (null until then) and its format. The
 * history is the app's SharedPreferences "history": format and text under the time they were kept.
 */
public final class ScanResult implements Serializable {

    public final String text;
    public Long time;
    public final String format;

    public ScanResult(String text, Long time, String format) {
        this.text = text;
        this.time = time;
        this.format = format;
    }

    /** Keeps this scan in the history. */
    public void keep(Context context) {
        // The keep time in milliseconds is the key, so two scans kept in the same millisecond
        // share one entry.
        time = System.currentTimeMillis();
        // The first line break separates format from text when read back, so the format must not
        // hold one; the text may. apply writes in the background.
        store(context).edit().putString(time.toString(), format + "\n" + text).apply();
    }

    /** The kept scans, newest first. */
    public static List<ScanResult> history(Context context) {
        List<ScanResult> results = new ArrayList<>();
        // Keys sort as strings, which gives newest first only while all keys have the same number
        // of digits. Every stored value must be a String.
        for (Map.Entry<String, ?> entry : new TreeMap<>(store(context).getAll()).descendingMap().entrySet()) {
            String[] value = ((String) entry.getValue()).split("\n", 2);
            results.add(new ScanResult(value[1], Long.valueOf(entry.getKey()), value[0]));
        }
        return results;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        // HistoryFragment shows this in each row.
        return text;
    }
}
