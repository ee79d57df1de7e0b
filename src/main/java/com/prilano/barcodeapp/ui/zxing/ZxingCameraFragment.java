/*
 * zxing scanner built on the shared camera preview. Every preview frame is decoded whole with one
 * MultiFormatReader. A frame with no code is skipped, and a hit goes to barcodeDetectListener with
 * a crop of the frame around the result points. Each resume, after the base class has reopened the
 * camera, also calls showInterstitialListener.
 */
package com.prilano.barcodeapp.ui.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilano.barcodeapp.ui.camera.CameraPreviewFragment;

/** Scanner through zxing: each camera frame is decoded, and a hit goes to barcodeDetectListener. */
public final class ZxingCameraFragment extends CameraPreviewFragment {

    public interface BarcodeDetectListener {
        void onBarcodeDetected(int id, Result barcode, Bitmap croppedBitmap);
    }

    public interface OnShowInterstitialListener {
        void onShowInterstitial();
    }

    public BarcodeDetectListener barcodeDetectListener;
    public OnShowInterstitialListener showInterstitialListener;
    private final MultiFormatReader reader = new MultiFormatReader();

    public static ZxingCameraFragment newInstance() {
        return new ZxingCameraFragment();
    }

    public String getFormat(Result barcode) {
        return barcode.getBarcodeFormat().toString();
    }

    /** Each time the scanner comes back on screen. */
    @Override
    public void onResume() {
        super.onResume();
        // super.onResume runs first, so the camera is already open when the listener is called.
        if (showInterstitialListener != null)
            showInterstitialListener.onShowInterstitial();
    }

    @Override
    protected void onFrame() {
        Result result;
        try {
            // The crop rectangle covers the whole frame, so the code may be anywhere in the
            // picture.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false))));
        } catch (NotFoundException e) {
            // NotFoundException only means this frame holds no code, and the next frame is tried.
            return;
        }
        if (barcodeDetectListener != null)
            barcodeDetectListener.onBarcodeDetected(0, result, crop(result.getResultPoints()));
    }
}
