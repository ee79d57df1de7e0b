/*
 * Hosts the barcode scanner screen. At creation it checks whether the Play services barcode
 * detector is operational. If it is, it shows the Play services camera fragment; if not, it shows
 * the ZXing camera fragment once the camera permission is granted. Either camera reports
 * detections through a listener that beeps, builds a ScanResult and swaps the camera for a
 * ResultFragment in one back-stack transaction, and hasResult keeps a second result from opening.
 * Results, history and settings all use result_content and remove the camera through
 * checkAddCameraFragment, while showScanner clears them and the back stack. Back presses, the rate
 * dialog and interstitials share the show_rate_counter preference.
 */
package com.prilano.barcodeapp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.barcodescanner.qrreader.R;
import com.prilano.barcodeapp.ui.drawer.DrawerData;
import com.prilano.barcodeapp.ui.drawer.DrawerHelper;
import com.prilano.barcodeapp.ui.zxing.BeepManager;
import com.prilano.barcodeapp.ui.zxing.ZxingCameraFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.Result;

/**
 * Main screen hosting the scanner, result, history and settings fragments.
 */
public final class BarcodeCaptureActivity extends AppCompatActivity {

    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Request code for the camera permission; onRequestPermissionsResult acts only on this code.
     */
    private static final int RC_HANDLE_CAMERA_PERM_ZXING = 4;

    /**
     * Created in onCreate, refreshed from preferences in onResume and showScanner, closed in
     * onPause, and played on each accepted detection.
     */
    BeepManager beepManager;

    // touch to focus preference
    public boolean ttFoc;
    /**
     * Root view of the layout; the permission rationale Snackbar is anchored to it.
     */
    View topLayout;
    /**
     * Set only by setupCameraFragment. checkAddCameraFragment, showScanner and onBackPressed test
     * this field before zxingCameraFragment, so whichever of the two is non-null decides which
     * camera they act on.
     */
    com.prilano.barcodeapp.ui.camera.CameraFragment cameraFragment = null;
    ZxingCameraFragment zxingCameraFragment;
    /**
     * Result of checkMobileVision in onCreate, which picks the camera fragment; it is not
     * reassigned afterwards.
     */
    boolean isMobileVisionOperational;
    /**
     * Set when a live detection opens a ResultFragment, so later detections are ignored.
     * onBackPressed, showScanner, showPrefsFragment and showResultFromHistory clear it.
     */
    public boolean hasResult = false;
    /**
     * Set when the camera permission is granted. onResume then runs the ZXing setup once and
     * clears it.
     */
    boolean zxingPermissionWorkaround = false;
    DrawerData drawerData;
    /**
     * Static, so its value outlives a single activity instance within the process; only
     * checkShowInterstitial flips it.
     */
    static boolean hasShownInterstetial = false;
    com.app.ads.helper.AdmobLoader admobLoader;
    /**
     * Kept as a field and also handed to the camera fragment's listener field in
     * setupCameraFragment.
     */
    com.prilano.barcodeapp.ui.camera.CameraFragment.BarcodeDetectListener barcodeDetectListener;

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Initialises the shared interstitial manager only when it exists and is not yet
        // initialised, so recreating the activity does not repeat the init.
        if (com.app.ads.helper.InterstitialManager.getInstance()!=null &&!com.app.ads.helper.InterstitialManager.getInstance().isInitialized)
            com.app.ads.helper.InterstitialManager.getInstance().init(getApplicationContext(),getString(R.string.key_interstetial));
        com.app.ads.helper.AnalyticsTracker.getInstance().trackScreen(this, "MainScreen");

        setContentView(R.layout.barcode_capture);
        topLayout = findViewById(R.id.topLayout);
        beepManager = new BeepManager(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Touch to focus defaults to true when the preference has never been stored.
        ttFoc = prefs.getBoolean("g_preferences_touch_to_focus",true);

        // The drawer must be set up before the camera choice below, because
        // setupZxingCameraFragmentCheckPermission may call lockDrawer, which reads drawerData.
        drawerData = DrawerHelper.setup(this, true);

        // Building a detector is how this activity learns whether the Play services barcode path
        // is usable. A device without Play services also yields false and goes to ZXing.
        isMobileVisionOperational =     checkMobileVision();

        if (isMobileVisionOperational){
            setupCameraFragment();
        }else{
            setupZxingCameraFragmentCheckPermission();
        }

        // The ad view is looked up in the layout inflated above, so this has to follow
        // setContentView.
        admobLoader = new com.app.ads.helper.AdmobLoader((AdView) findViewById(R.id.ad),this);
        admobLoader.loadAd();
    }

    /**
     * With hasShownInterstetial false, an interstitial is attempted only when show_rate_counter is
     * above 0, which happens only after showRate has stored 1. After an ad is shown, the next call
     * only resets the flag. With the counter at 1 and ads available, successive calls therefore go
     * show, skip, show. If the manager instance is null, the call only clears the flag.
     */
    public void checkShowInterstitial(){
        if (!hasShownInterstetial&&com.app.ads.helper.InterstitialManager.getInstance()!=null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int showRateCounter = prefs.getInt("show_rate_counter", 0);
            if (showRateCounter > 0 && com.app.ads.helper.InterstitialManager.getInstance().showInterstitial()) {
                hasShownInterstetial = true;
            }
        } else {
            if (hasShownInterstetial)
                hasShownInterstetial = false;
        }
    }

    /**
     * Returns false unless Play services reports SUCCESS. Otherwise it builds a detector fed by a
     * MultiProcessor of BarcodeProcessor trackers and returns isOperational. A false result with
     * Play services available is recorded as an analytics event before ZXing is used.
     */
    public boolean checkMobileVision(){
        // check that the device has play services available.
        int code = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        boolean isOperational = false;
        if (code == ConnectionResult.SUCCESS) {
            com.google.android.gms.vision.barcode.BarcodeDetector barcodeDetector =
                    new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(getApplicationContext()).build();

            // The detector exists only for this check, so its listener ignores every detection.
            BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory( new BarcodeListener() {
                @Override
                public void onBarcodeDetected(int id, Barcode barcode) {

                }
            });
            com.google.android.gms.vision.MultiProcessor<Barcode> multiProcessor = new com.google.android.gms.vision.MultiProcessor.Builder<Barcode>(
                    barcodeFactory).build();

            barcodeDetector.setProcessor(multiProcessor);

            isOperational = barcodeDetector.isOperational();

            if (!isOperational){
                com.app.ads.helper.AnalyticsTracker.getInstance().trackEvent(this,"PROBLEM_LOADING_LIBRARY","UNKNOWN! - LOADING ZXING");


            }

        }
        return isOperational;
    }
    /**
     * Requests camera permission.
     */
    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When no rationale is needed, the permission is requested straight away. Otherwise a
        // Snackbar explains the reason first, and the request is sent when the user taps its
        // action.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM_ZXING);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thisActivity.requestPermissions(permissions,
                        RC_HANDLE_CAMERA_PERM_ZXING);
            }
        };

        // LENGTH_INDEFINITE keeps the rationale on screen, since on this path only the OK action
        // sends the request.
        Snackbar.make(getTopLayout(), R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, listener)
                .show();
    }


    /**
     * Adds to the given transaction a removal of whichever camera fragment is currently added,
     * checking the Play services one first, and returns the transaction. Callers put their own
     * fragment into result_content in the same back-stack entry, so popping that entry brings the
     * camera back. If neither camera is added, the transaction is returned unchanged.
     */
    public FragmentTransaction checkAddCameraFragment(FragmentTransaction transaction){
        if (cameraFragment != null && cameraFragment.isAdded())
            transaction = transaction.remove(cameraFragment);
        else if (zxingCameraFragment != null && zxingCameraFragment.isAdded())
            transaction = transaction.remove(zxingCameraFragment);
        return transaction;
    }
    public View getTopLayout() {
        return topLayout;
    }

    /**
     * Called while the camera permission is pending, so the drawer cannot be opened; unlockDrawer
     * reverses this in onResume after a grant.
     */
    public void lockDrawer(){
        drawerData.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    public void unlockDrawer(){
        drawerData.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
    /**
     * Reloads the beep settings and finishes the zxing setup once the camera permission was granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Beep settings are reloaded on every resume because the settings screen can change them.
        beepManager.updatePrefs();

        // Only a permission grant sets this flag. Clearing it after the setup stops later resumes
        // from adding another ZXing fragment.
        if (zxingPermissionWorkaround){
                    com.app.ads.helper.AnalyticsTracker.getInstance().trackEvent(this,"LOAD_ZXING","ZXINGLOADED");
                    unlockDrawer();
                    setupZxingCameraFragment();

            zxingPermissionWorkaround = false;
        }
    }

    /**
     * Releases the beep manager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        beepManager.close();
    }



    /**
     * Handles only the camera request code. An empty result array counts as a denial, which shows
     * a dialog whose OK button finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_HANDLE_CAMERA_PERM_ZXING) {
            // permission granted, the zxing camera is set up in onResume
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only a flag is set here; onResume unlocks the drawer and adds the ZXing
                // fragment.
                zxingPermissionWorkaround = true;
                return;
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Camera")
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(R.string.ok, listener)
                    .show();

        }
    }


    /**
     * Creates the Play services camera fragment, wires its detection listener and places it in
     * camera_content without a back-stack entry. That makes it the base state that result, history
     * and settings screens return to.
     */
    public void setupCameraFragment(){
        cameraFragment = com.prilano.barcodeapp.ui.camera.CameraFragment.newInstance();

        barcodeDetectListener = new com.prilano.barcodeapp.ui.camera.CameraFragment.BarcodeDetectListener() {


            @Override
            public void onBarcodeDetected(int id, Barcode barcode, Bitmap croppedBitmap) {
                ResultFragment resultFragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
                // A detection is accepted only when no result is pending and no ResultFragment is
                // attached. The fragment check also covers results opened from history, where
                // hasResult stays false.
                if (!hasResult && (resultFragment == null || !resultFragment.isAdded())) {
                    beepManager.playBeep();
                    resultFragment = ResultFragment.newInstance(new com.prilano.data.ScanResult( barcode.rawValue, null, cameraFragment.getFormat(barcode)), croppedBitmap,false);
                    // hasResult is set before the commit, so detections arriving before the result
                    // fragment is attached are still rejected.
                    if (resultFragment != null) {
                        hasResult = true;
                        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                        // Removing the camera and showing the result share one back-stack entry,
                        // so a back press restores the camera and drops the result together.
                        transaction1 = checkAddCameraFragment(transaction1);

                        transaction1.replace(R.id.result_content, resultFragment, ResultFragment.TAG)
                                .addToBackStack(null).commit();
                    }
                }
            }
        } ;
        cameraFragment.barcodeDetectListener = barcodeDetectListener;
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_content, cameraFragment,com.prilano.barcodeapp.ui.camera.CameraFragment.TAG).commit();
    }

    /**
     * Follows the same flow as setupCameraFragment for the ZXing camera, plus a hook through which
     * the fragment can trigger checkShowInterstitial. The fragment is stored under the
     * CameraFragment tag, the same tag the Play services path uses.
     */
    public void setupZxingCameraFragment(){

        zxingCameraFragment = ZxingCameraFragment.newInstance();
        ZxingCameraFragment.BarcodeDetectListener zxingDetectListener = new ZxingCameraFragment.BarcodeDetectListener() {
                    @Override
                    public void onBarcodeDetected(int id, Result barcode, Bitmap croppedBitmap) {
                        ResultFragment resultFragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
                        // Same acceptance rule as the Play services listener: no pending result
                        // and no attached ResultFragment.
                        if (!hasResult && (resultFragment == null || !resultFragment.isAdded())) {
                            beepManager.playBeep();
                            resultFragment = ResultFragment.newInstance(new com.prilano.data.ScanResult(barcode.getText(), null, zxingCameraFragment.getFormat(barcode)), croppedBitmap,false);

                            if (resultFragment != null) {
                                hasResult = true;
                                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                                transaction1 = checkAddCameraFragment(transaction1);


                                transaction1.replace(R.id.result_content, resultFragment, ResultFragment.TAG)
                                        .addToBackStack(null).commit();
                            }
                        }
                    }
                } ;
        zxingCameraFragment.barcodeDetectListener = zxingDetectListener;
        zxingCameraFragment.showInterstitialListener = new ZxingCameraFragment.OnShowInterstitialListener() {
            @Override
            public void onShowInterstitial() {

                checkShowInterstitial();
            }
        };
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_content, zxingCameraFragment,com.prilano.barcodeapp.ui.camera.CameraFragment.TAG).commit();
    }

    public void setupZxingCameraFragmentCheckPermission(){
        // Without camera permission request it and keep the drawer locked until it is granted,
        // otherwise continue with the setup.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
            // The drawer stays locked until onResume unlocks it after a grant; after a denial, the
            // dialog's OK button finishes the activity.
            lockDrawer();
        }else{

            setupZxingCameraFragment();
        }
    }

    public void removeFromBackStact(Fragment fragment){

    }

    /**
     * hasResult is cleared so detections are accepted again after leaving a result. When the back
     * stack is empty and showRate returns true, this press is consumed and the rate dialog's
     * buttons decide whether to finish.
     */
    @Override
    public void onBackPressed() {
        hasResult = false;
        // on the scanner screen the first back press shows the rate dialog once
        if ( getSupportFragmentManager().getBackStackEntryCount() == 0&& showRate())
            ;
        else
        try { super.onBackPressed(); }
        catch (IllegalStateException ex) {
            // If the default back handling throws IllegalStateException, the added camera fragment
            // is removed with commitAllowingStateLoss and back is retried. Each failure is sent as
            // an analytics event, with an empty string when the exception has no message.
            if (cameraFragment != null && cameraFragment.isAdded())
                getSupportFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
            else if (zxingCameraFragment!=null && zxingCameraFragment.isAdded())
                getSupportFragmentManager().beginTransaction().remove(zxingCameraFragment).commitAllowingStateLoss();
            try {super.onBackPressed();         }
            catch (IllegalStateException ex1){
                com.app.ads.helper.AnalyticsTracker.getInstance().trackEvent(getApplicationContext(),"!Crash on back 1",ex1.getMessage() != null? ex1.getMessage():"");
            }
            com.app.ads.helper.AnalyticsTracker.getInstance().trackEvent(getApplicationContext(),"Crash on back",ex.getMessage()!=null? ex.getMessage(): "");
        }
    }


    /**
     * Opens history in result_content unless it is already attached, removing the camera in the
     * same back-stack entry so back returns to scanning.
     */
    public void showHistory(){
        com.prilano.barcodeapp.ui.history.HistoryFragment historyFragment = (com.prilano.barcodeapp.ui.history.HistoryFragment) getSupportFragmentManager().findFragmentByTag(com.prilano.barcodeapp.ui.history.HistoryFragment.TAG);
        if (historyFragment == null || !historyFragment.isAdded()) {
            historyFragment = com.prilano.barcodeapp.ui.history.HistoryFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction = checkAddCameraFragment(transaction);
            transaction.replace(R.id.result_content, historyFragment, com.prilano.barcodeapp.ui.history.HistoryFragment.TAG)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Shows a stored ScanResult without an image and with true as the last argument, where live
     * scans pass false. Unlike a live detection, hasResult is cleared here rather than set.
     */
    public void showResultFromHistory(com.prilano.data.ScanResult element){
        hasResult = false;
        ResultFragment resultFragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
        if (resultFragment == null || !resultFragment.isAdded()) {
            resultFragment = ResultFragment.newInstance(element, null,true);
            if (resultFragment != null  ) {
                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                transaction1 = checkAddCameraFragment(transaction1);

                transaction1.replace(R.id.result_content, resultFragment, ResultFragment.TAG)
                        .addToBackStack(null).commit();
            }
        }
    }
    /**
     * Returns true and shows the rate dialog only while show_rate_counter is below 1. Storing 1
     * first means the dialog appears at most once unless preferences are cleared, and that same
     * value allows interstitials in checkShowInterstitial. The first listener reports an exit and
     * finishes the activity; the second reports a cancel and checks for an interstitial.
     */
    public boolean showRate(){
        boolean hasShowedRate = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int showRate = prefs.getInt("show_rate_counter",0);
        if ( showRate < 1){
            hasShowedRate = true;
            // commit writes synchronously, so the counter is stored before the dialog can finish
            // the activity.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_counter",1).commit();

            com.rating.RateDialog.show(this,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (com.app.ads.helper.InterstitialManager.getInstance()!=null)
                        com.app.ads.helper.InterstitialManager.getInstance().onRateDialogExit();
                    finish();
                }
            },new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (com.app.ads.helper.InterstitialManager.getInstance()!=null)
                        com.app.ads.helper.InterstitialManager.getInstance().onRateDialogCancel();
                    checkShowInterstitial();
                }
            });

        }
        return hasShowedRate;
    }

    /**
     * Returns early when the active camera fragment is already added, because the scanner is then
     * showing. Otherwise it re-adds the camera, removes any attached result, history or settings
     * fragment, empties the back stack and commits.
     */
    public void showScanner(){
        hasResult = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // If neither camera exists yet, for example while permission is pending, no camera is
        // added and only the other fragments are removed.
        if (cameraFragment != null ) {
            if (!cameraFragment.isAdded())
                transaction.replace(R.id.camera_content,cameraFragment, com.prilano.barcodeapp.ui.camera.CameraFragment.TAG);
            else
                return;
        }else if (zxingCameraFragment!=null){
            if (!zxingCameraFragment.isAdded())
                transaction.replace(R.id.camera_content,zxingCameraFragment, com.prilano.barcodeapp.ui.camera.CameraFragment.TAG);
            else
                return;
        }
        ResultFragment resultFragment = (ResultFragment)getSupportFragmentManager().findFragmentByTag(ResultFragment.TAG);
        com.prilano.barcodeapp.ui.history.HistoryFragment historyFragment = (com.prilano.barcodeapp.ui.history.HistoryFragment)getSupportFragmentManager().findFragmentByTag(com.prilano.barcodeapp.ui.history.HistoryFragment.TAG);
        SettingsFragment prefsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if (resultFragment != null && resultFragment.isAdded())
            transaction.remove(resultFragment);
        if (historyFragment != null && historyFragment.isAdded())
            transaction.remove(historyFragment);
        if (prefsFragment != null && prefsFragment.isAdded()) {
            // Leaving settings reloads the beep preferences at once instead of waiting for the
            // next resume.
            beepManager.updatePrefs();
            transaction.remove(prefsFragment);
        }


        // A null name with POP_BACK_STACK_INCLUSIVE discards every entry, so a later back press
        // cannot bring a removed screen back. The pop is queued ahead of the commit below.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


        transaction.commit();


    }

    /**
     * Opens settings the same way as showHistory: only when not already attached, and with the
     * camera removed in the same back-stack entry.
     */
    public void showPrefsFragment(){
        hasResult = false;
        SettingsFragment prefsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if (prefsFragment == null || !prefsFragment.isAdded()) {
            prefsFragment = new SettingsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction = checkAddCameraFragment(transaction);
            transaction.replace(R.id.result_content, prefsFragment, SettingsFragment.TAG)
                    .addToBackStack(null).commit();
        }


    }
}
