package com.google.android.gms.vision.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/** Stand-in for Mobile Vision's Barcode, filled from a zxing result. */
public class Barcode {

    public final String rawValue;
    /**
     * A zxing enum; the library's format is an int code.
     */
    public final BarcodeFormat format;
    /** Where the code lies in the frame. */
    public final ResultPoint[] points;

    Barcode(Result result) {
        rawValue = result.getText();
        format = result.getBarcodeFormat();
        points = result.getResultPoints();
    }
}
