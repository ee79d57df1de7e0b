package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/** Stand-in for Mobile Vision's BarcodeDetector (on the phone, not here): decodes with zxing core; a code's id is its value's hash. */
public final class BarcodeDetector extends Detector<Barcode> {

    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Always true in this stub, unlike Mobile Vision, whose detector reports false until its
     * native parts are ready.
     */
    public boolean isOperational() {
        return true;
    }

    @Override
    public SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> found = new SparseArray<>();
        try {
            Barcode barcode = new Barcode(reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false)))));
            found.put(barcode.rawValue.hashCode(), barcode);
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return found;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
