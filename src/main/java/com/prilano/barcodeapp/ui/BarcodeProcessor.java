package com.prilano.barcodeapp.ui;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracker for one detected barcode; only the first sighting is forwarded, later updates and losses
 * are ignored.
 */
class BarcodeProcessor extends Tracker<Barcode> {


    //Listener to callback to the activity
    BarcodeListener listener;

    //Creates the processor object and sets the listener
    BarcodeProcessor(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        //Do nothing.
    }

    @Override
    public void onDone() {
        //Do nothing.
    }

    @Override
    public void onNewItem(final int id, final Barcode item) {
        // The listener may be null, and then detections are dropped.
        if (listener != null) {
            listener.onBarcodeDetected(id,item);
        }
    }

    @Override
    public void onUpdate(final Detector.Detections<Barcode> detections, final Barcode item) {
        //Do nothing.
    }
}
