/*
 * Callback for a Play services barcode that was newly detected under a tracking id.
 */
package com.prilano.barcodeapp.ui;

import com.google.android.gms.vision.barcode.Barcode;

public interface BarcodeListener {
    void onBarcodeDetected(int id, Barcode item);
}
