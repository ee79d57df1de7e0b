/*
 * Runs the app headless under Robolectric with native graphics and reports what is on screen,
 * without checking anything. Setting the system property gms to true takes the Mobile Vision path.
 * The camera is allowed and the screen printed; when the property scan names an image file, that
 * picture is held before the camera and the screen printed again. Each print lists the added
 * fragments and the visible texts and saves a picture of the window.
 */
package com.prilano.barcodeapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilano.barcodeapp.ui.camera.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** The start, not a test: see README.md. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property gms, which counts as false when it is
        // absent.
        ActivityController<BarcodeCaptureActivity> controller = Device.start(Boolean.getBoolean("gms"));
        Device.answerCamera(controller, true);
        BarcodeCaptureActivity activity = controller.get();
        print(activity);
        String scan = System.getProperty("scan");
        if (scan != null) {
            Device.show(activity, ImageIO.read(new File(scan)));
            print(activity);
        }
    }

    private static void print(BarcodeCaptureActivity activity) throws Exception {
        // Pending fragment transactions run first, so the print shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen");
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment != null && fragment.isAdded())
                System.out.println("fragment: " + fragment.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap rejects a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must exist or FileOutputStream fails, and each print overwrites the
        // same file.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped with all its children. The rest are visited depth
        // first, in child order.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
