/*
 * Robolectric tests of BarcodeCaptureActivity, driven as a user would drive it. Device launches
 * the activity through the launcher intent, answers the camera request and holds a QR picture
 * before the camera. The tests then check which fragment sits in the camera and result containers,
 * along with the drawer lock, the tones played, the back stack and the kept history. Tests use the
 * zxing path unless they relaunch with Play services installed.
 */
package com.prilano.barcodeapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.barcodescanner.qrreader.R;
import com.prilano.barcodeapp.ui.camera.CameraFragment;
import com.prilano.barcodeapp.ui.camera.Device;
import com.prilano.barcodeapp.ui.history.HistoryFragment;
import com.prilano.barcodeapp.ui.zxing.ZxingCameraFragment;
import com.prilano.data.ScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

    private static final String QR_TEXT = "https://example.com/hello";
    private ActivityController<BarcodeCaptureActivity> controller;
    private BarcodeCaptureActivity activity;
    private BufferedImage qr;

    @Before
    public void start() throws Exception {
        // The flag is static, so it outlives the previous test's activity and is reset here.
        BarcodeCaptureActivity.hasShownInterstetial = false;
        // qr.png is read relative to the working directory and must decode to QR_TEXT.
        qr = ImageIO.read(new File("qr.png"));
        controller = Device.start(false);
        activity = controller.get();
    }

    private void allow() {
        Device.answerCamera(controller, true);
    }

    private Fragment on(int container) {
        // Fragment transactions are committed on the main looper, so the looper is idled first. A
        // fragment that is found but not added counts as absent.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private void tapDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String resultText() {
        return ((TextView) on(R.id.result_content).getView().findViewById(R.id.result_text)).getText().toString();
    }

    private int drawerLock() {
        return activity.drawerData.drawerLayout.getDrawerLockMode(Gravity.START);
    }

    @Test
    public void launcherStartsZxingScannerOnceCameraIsAllowed() {
        // Before the camera answer, no scanner is shown and the drawer is locked.
        assertNull(on(R.id.camera_content));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        allow();
        assertTrue(on(R.id.camera_content) instanceof ZxingCameraFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
    }

    @Test
    public void deniedCameraShowsDialogWhoseOkFinishes() {
        Device.answerCamera(controller, false);
        assertEquals("Camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
    }

    @Test
    public void zxingScanBeepsAndOpensOneResultUntilBack() {
        allow();
        Device.show(activity, qr);
        // Two frames with the same code give one tone and one back stack entry, so a second hit
        // while the result is open opens nothing new.
        Device.show(activity, qr);
        assertEquals(QR_TEXT, resultText());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(on(R.id.camera_content) instanceof ZxingCameraFragment);
        Device.show(activity, qr);
        assertEquals(QR_TEXT, resultText());
    }

    @Test
    public void mobileVisionScanOpensResult() throws Exception {
        // Installing the Play services package makes the activity pick the Mobile Vision scanner.
        controller = Device.start(true);
        activity = controller.get();
        allow();
        assertTrue(on(R.id.camera_content) instanceof CameraFragment);
        Device.show(activity, qr);
        assertEquals(QR_TEXT, resultText());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void tapFocusesOnlyWithTouchToFocus() {
        allow();
        activity.ttFoc = false;
        on(R.id.camera_content).getView().performClick();
        // The shadow camera records whether autoFocus was called.
        assertFalse(shadowOf(Device.camera(activity)).hasRequestedAutoFocus());
        activity.ttFoc = true;
        on(R.id.camera_content).getView().performClick();
        assertTrue(shadowOf(Device.camera(activity)).hasRequestedAutoFocus());
    }

    @Test
    public void liveScanIsKeptOnceAndReopensFromHistory() {
        allow();
        Device.show(activity, qr);
        assertEquals(QR_TEXT, resultText());
        // Recreating restores the result fragment with a saved state, so its onCreate does not
        // keep the scan again. Reopening the scan from the history passes fromHistory, so the
        // history still holds one entry at the end.
        activity = controller.recreate().get();
        activity.showHistory();
        ListView history = ((HistoryFragment) on(R.id.result_content)).getListView();
        assertEquals(1, history.getCount());
        history.performItemClick(null, 0, 0);
        assertEquals(QR_TEXT, resultText());
        assertEquals(1, ScanResult.history(activity).size());
    }

    @Test
    public void beepTurnedOffInSettingsSilencesScan() {
        allow();
        activity.showPrefsFragment();
        ListView prefs = (ListView) on(R.id.result_content).getView();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        // The settings screen lists three rows, and tapping row 1 turns the beep option from its
        // default true to false.
        assertEquals(3, prefs.getCount());
        prefs.performItemClick(null, 1, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("g_preferences_beep", true));
        activity.showScanner();
        // showScanner takes the settings screen out of the result container.
        assertNull(on(R.id.result_content));
        Device.show(activity, qr);
        assertEquals(QR_TEXT, resultText());
        // No tone is played, so the changed setting was read again by the time the scanner
        // returned.
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void firstBackShowsRateDialogWhoseExitFinishes() {
        allow();
        activity.onBackPressed();
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateCancelShowsInterstitialEveryOtherCallAndNextBackLeaves() {
        allow();
        activity.onBackPressed();
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        // Cancel on the rate dialog sets the flag, and after the following pause and resume it
        // reads false again.
        assertTrue(BarcodeCaptureActivity.hasShownInterstetial);
        controller.pause().resume();
        assertFalse(BarcodeCaptureActivity.hasShownInterstetial);
        assertFalse(activity.isFinishing());
        // Once the rate dialog has been answered, the next back leaves without a dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturnsToScanner() {
        allow();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, 1, 0);
        assertTrue(on(R.id.result_content) instanceof HistoryFragment);
        // The history replaces the scanner rather than covering it.
        assertNull(on(R.id.camera_content));
        drawer.performItemClick(null, 2, 0);
        assertTrue(on(R.id.result_content) instanceof SettingsFragment);
        drawer.performItemClick(null, 0, 0);
        assertNull(on(R.id.result_content));
        assertTrue(on(R.id.camera_content) instanceof ZxingCameraFragment);
        activity.showHistory();
        // Called only to let the history transaction commit before back is pressed.
        on(R.id.result_content);
        activity.onBackPressed();
        assertNull(on(R.id.result_content));
        assertTrue(on(R.id.camera_content) instanceof ZxingCameraFragment);
        // Back from the history returns to the scanner and shows no rate dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
