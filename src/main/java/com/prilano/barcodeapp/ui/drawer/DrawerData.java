package com.prilano.barcodeapp.ui.drawer;

import android.support.v4.widget.DrawerLayout;

/** The drawer set up by DrawerHelper. */
public final class DrawerData {
    /**
     * Set by DrawerHelper.setup from the view R.id.drawer.
     */
    public DrawerLayout drawerLayout;
}
