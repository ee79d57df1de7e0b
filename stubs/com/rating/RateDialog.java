package com.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** Stand-in for the rating library's dialog, which no registry serves: asks to rate the app, with an exit and a cancel button. */
public final class RateDialog {

    public static void show(Activity activity, View.OnClickListener onExit, View.OnClickListener onCancel) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you like the app? Please rate it.")
                .setPositiveButton("Exit", call(onExit))
                .setNegativeButton("Cancel", call(onCancel))
                .show();
    }

    private static DialogInterface.OnClickListener call(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        };
    }
}
