/*
 * Plays the phone for the tests and for StartApp. start registers one camera, optionally installs
 * the Play services package, and launches the activity named by the launcher intent. answerCamera
 * grants or denies the pending camera request and cycles the activity so a granted camera opens.
 * show turns a picture into one NV21 preview frame and delivers it through the shadow camera's
 * preview callback. The class sits in the camera package so it can read the package-private camera
 * field.
 */
package com.prilano.barcodeapp.ui.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Arrays;

/** The phone around the app: its camera, Play services and the user's answers. */
public final class Device {

    /** Launches the app as the launcher does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<BarcodeCaptureActivity> start(boolean gms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without a registered camera info, the shadow has no camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        if (gms) {
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(playServices);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the tests follow whichever activity the
        // manifest marks as launcher. setup() takes the activity through create, start and resume
        // and makes it visible.
        Class<BarcodeCaptureActivity> activity = (Class<BarcodeCaptureActivity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(activity, launch).setup();
    }

    /** The user answers the camera request; its dialog leaves. */
    public static void answerCamera(ActivityController<?> controller, boolean allow) {
        Activity activity = controller.get();
        // A camera request must already have been made, or request is null.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow)
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only one result is passed, so the request is treated as asking for the camera alone.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The pause and resume mimic the system dialog covering the activity and leaving it. The
        // resume is what opens a granted camera.
        controller.pause().resume();
    }

    /** The camera of the scanner on screen. */
    public static Camera camera(BarcodeCaptureActivity activity) {
        // Whichever scanner is on screen must be added under CameraFragment.TAG, since only that
        // tag is looked up. The camera is null while it is closed.
        return ((CameraPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(CameraFragment.TAG)).camera;
    }

    /** Holds a picture before the camera for one preview frame. */
    public static void show(BarcodeCaptureActivity activity, BufferedImage picture) {
        Camera camera = camera(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage grey = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = grey.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size.width, size.height);
        // Example: a 400 by 400 picture on a 640 by 480 preview gives scale min(1.6, 1.2) = 1.2.
        // It is drawn 480 by 480 at x 80, y 0, on white.
        double scale = Math.min((double) size.width / picture.getWidth(), (double) size.height / picture.getHeight());
        int w = (int) (picture.getWidth() * scale), h = (int) (picture.getHeight() * scale);
        g.drawImage(picture, (size.width - w) / 2, (size.height - h) / 2, w, h, null);
        // The grey pixels form the Y plane, one byte each, and the copy extends it by half again
        // for the chroma. A 640 by 480 preview gives 307200 Y bytes and 460800 bytes in all.
        byte[] nv21 = Arrays.copyOf(((DataBufferByte) grey.getRaster().getDataBuffer()).getData(), size.width * size.height * 3 / 2);
        // In NV21, chroma bytes of 128 mean no colour, so the frame is pure grey.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        // The shadow calls onPreviewFrame at once with these bytes.
        shadowOf(camera).invokePreviewCallback(nv21);
    }
}
