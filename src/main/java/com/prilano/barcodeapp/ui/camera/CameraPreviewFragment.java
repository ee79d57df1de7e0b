/*
 * Owns the android.hardware.Camera for a scanner fragment. The camera is opened in onResume once
 * the camera permission is granted, and released in onPause. The preview starts when both the
 * camera and the SurfaceView's surface exist, whichever of them arrives last. Each preview frame
 * is stored in frame, width and height and then passed to the subclass through onFrame. crop turns
 * the stored frame into a small grey Bitmap around a found code.
 */
package com.prilano.barcodeapp.ui.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

import java.io.IOException;

/**
 * The camera preview both scanners share: opens the back camera while resumed, hands each preview
 * frame to onFrame, focuses on a tap when touch to focus is on, and crops a frame around a code.
 */
public abstract class CameraPreviewFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Package-private so code in this package can reach the open camera; null while paused or
     * before the permission is granted.
     */
    Camera camera;
    private SurfaceHolder surface;
    /** The current NV21 preview frame and its size. */
    protected byte[] frame;
    protected int width;
    protected int height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a BarcodeCaptureActivity, whose ttFoc flag decides whether a
                // tap asks for autofocus. The null callback means the focus result is not
                // reported.
                if (camera != null && ((BarcodeCaptureActivity) getActivity()).ttFoc)
                    camera.autoFocus(null);
            }
        });
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a released
            // camera. The field is nulled so the next openCamera opens the camera again.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    void openCamera() {
        // The camera != null check keeps onResume and the permission answer from opening the
        // camera twice. Without the permission nothing happens until a later call.
        if (camera != null || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        camera = Camera.open();
        if (camera != null) {
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview instead.
            startPreview();
        }
    }

    private void startPreview() {
        if (camera == null || surface == null)
            return;
        try {
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        // The camera stays open; only the preview stops, and surfaceCreated restarts it on the new
        // surface.
        if (camera != null)
            camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on every frame, so width and height always match the frame being handed
        // on.
        Camera.Size size = camera.getParameters().getPreviewSize();
        frame = data;
        width = size.width;
        height = size.height;
        onFrame();
    }

    /** Looks for a code in the current frame. */
    protected abstract void onFrame();

    /** The current frame in grey, at half size, around the points where a code was found. */
    protected Bitmap crop(ResultPoint[] points) {
        // The box starts as an empty rectangle at the first point, so at least one point is
        // needed. union then grows it to the bounding box of all the points.
        Rect box = new Rect((int) points[0].getX(), (int) points[0].getY(), (int) points[0].getX(), (int) points[0].getY());
        for (ResultPoint point : points)
            box.union((int) point.getX(), (int) point.getY());
        // Example: points spanning 200 by 120 give a margin of 200 / 4 + 16 = 66, so the box grows
        // to 332 by 252. It is then clipped to the frame, which PlanarYUVLuminanceSource needs
        // because it rejects a crop reaching outside the frame.
        int margin = Math.max(box.width(), box.height()) / 4 + 16;
        box.inset(-margin, -margin);
        box.intersect(0, 0, width, height);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, box.left, box.top, box.width(), box.height(), false);
        // renderThumbnail halves each side, so a 332 by 252 box becomes a 166 by 126 bitmap.
        return Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
    }
}
