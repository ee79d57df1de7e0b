package com.google.android.gms.vision.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/** Stand-in for Mobile Vision's Barcode, filled from a zxing result; c_3 is the raw value, under the name the app reads. */
public class Barcode {

    public final String c_3;
    public final BarcodeFormat format;
    /** Where the code lies in the frame. */
    public final ResultPoint[] points;

    Barcode(Result result) {
        c_3 = result.getText();
        format = result.getBarcodeFormat();
        points = result.getResultPoints();
    }
}
