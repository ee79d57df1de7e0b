/*
 * Mobile Vision scanner built on the shared camera preview. onCreate builds a BarcodeDetector
 * whose MultiProcessor reports each tracked code to barcodeDetectListener, together with a crop of
 * the current frame around the code's points. onFrame feeds every preview frame to that detector.
 * onCreate also asks for the camera when it is not yet granted, and the answer reopens the camera
 * if the fragment is resumed.
 */
package com.prilano.barcodeapp.ui.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.prilano.barcodeapp.ui.BarcodeListener;
import com.prilano.barcodeapp.ui.BarcodeTrackerFactory;

/** Scanner through Mobile Vision: camera frames go to a BarcodeDetector, each new code to barcodeDetectListener. */
public final class CameraFragment extends CameraPreviewFragment {

    public static final String TAG = CameraFragment.class.getName();
    private static final int RC_CAMERA_PERM = 2;

    public interface BarcodeDetectListener {
        void onBarcodeDetected(int id, Barcode barcode, Bitmap croppedBitmap);
    }

    /**
     * Set by the host; while it is null, detections are dropped.
     */
    public BarcodeDetectListener barcodeDetectListener;
    private BarcodeDetector detector;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    public String getFormat(Barcode barcode) {
        return barcode.format.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detector = new BarcodeDetector.Builder(getActivity()).build();
        // Each tracked code arrives from the tracker factory as an id and a Barcode. The listener
        // is checked per code, so a listener set later still gets the codes that follow.
        detector.setProcessor(new MultiProcessor.Builder<Barcode>(new BarcodeTrackerFactory(new BarcodeListener() {
            @Override
            public void onBarcodeDetected(int id, Barcode barcode) {
                if (barcodeDetectListener != null)
                    barcodeDetectListener.onBarcodeDetected(id, barcode, crop(barcode.points));
            }
        })).build());
        // The activity asks for the camera only on the zxing path.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERM);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is ignored here because openCamera checks the permission itself, so a
        // denial leaves the camera closed. An answer that comes before resuming is handled by
        // onResume instead.
        if (requestCode == RC_CAMERA_PERM && isResumed())
            openCamera();
    }

    @Override
    protected void onFrame() {
        // frame, width and height were set by onPreviewFrame for this same frame just before this
        // call.
        detector.receiveFrame(frame, width, height);
    }
}
