/*
 * Gives a MultiProcessor one new BarcodeProcessor tracker for each barcode it starts tracking. All
 * trackers share the listener passed in here, and each calls it when its item first appears.
 */
package com.prilano.barcodeapp.ui;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private BarcodeListener listener;

    //Constructor
    public BarcodeTrackerFactory(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        //creating the processor object
        return new BarcodeProcessor(listener);
    }
}
