/*
 * Sets up the side drawer of the capture activity. It locks or unlocks the DrawerLayout, fills the
 * drawer's list from the drawer_items string array, and maps a tap to the activity's screen
 * methods, closing the drawer after each tap. The returned DrawerData holds the layout, so the
 * lock can be changed later.
 */
package com.prilano.barcodeapp.ui.drawer;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.barcodescanner.qrreader.R;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

/** Fills the drawer of layout barcode_capture with its Scanner, History and Settings entries. */
public final class DrawerHelper {

    /** unlocked: whether the drawer may be opened from the start. */
    public static DrawerData setup(final BarcodeCaptureActivity activity, boolean unlocked) {
        final DrawerData drawerData = new DrawerData();
        drawerData.drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer);
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut against swipes until the lock mode is
        // changed.
        drawerData.drawerLayout.setDrawerLockMode(unlocked ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.drawer_items)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of drawer_items: 0 is the scanner, 1 is the history,
                // and every other position opens the settings.
                if (position == 0)
                    activity.showScanner();
                else if (position == 1)
                    activity.showHistory();
                else
                    activity.showPrefsFragment();
                drawerData.drawerLayout.closeDrawers();
            }
        });
        return drawerData;
    }
}
