/*
 * Runs a camera screen that reads one code, takes the payiq query value out of it and asks
 * PaymentManager to validate the ticket of the Product passed in the intent. onCreate and onResume
 * open PermissionsCameraActivity when the camera permission is missing. Once the permission is
 * held, the iQBarcodeView is armed with barcodeCallback for a single decode. validateCode turns a
 * scanned text into a prefixed print id and sends it to validateTicket with validationCallback.
 * The static helpers take the activity as an argument, so separate callback objects can drive its
 * progress dialog and finish it with a result. A rejected code shows a message dialog and starts a
 * 4000 ms countdown, during which back presses are ignored.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.AppHelpers;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import api.AppInfo;
import api.PaymentManager;
import api.callbacks.ActionCallback;
import api.callback.ResultCallback;
import api.product.Product;
import api.model.PurchaseResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.PermissionLabels;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.MessageDialog;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.ActivityTracker;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.valdeza.turunjoukkoliikenne.utils.barcode.iQBarcodeView;
import net.payiq.tickets.R;

/**
 * Scans a ticket code and sends it for validation
 */
public class CaptureActivity extends AppCompatActivity implements ActionCallback {
    /**
     * The view for camera preview
     */
    public iQBarcodeView barcodeView;
    /**
     * Set true by onPause and onStop and cleared when the camera permission is granted;
     * onRequestPermissionsResult uses it to choose between resuming the preview and arming a new
     * single decode.
     */
    private boolean paused;
    /**
     * Guards validateCode: it is set on the first call and nothing here clears it, so later decode
     * results for the same activity instance do nothing.
     */
    private boolean validationStarted = false;
    /**
     * True from the moment scheduleFinish or scheduleDismiss starts a countdown, and while it is
     * set onBackPressed does nothing; finishCancelled and finishWithSuccess clear it as they
     * finish.
     */
    private boolean finishing = false;
    /**
     * Stops onResume from launching the permission screen again when onCreate has already launched
     * it; it is reset only when the permission is granted after a pause.
     */
    boolean permissionRequested = false;
    private DialogFragment progressDialog;
    /**
     * Ticket product read from the "product" extra; while it is null, validateCode treats every
     * code as invalid.
     */
    Product product;
    /**
     * Action passed to validateTicket; onCreate replaces it with the STAMP_ACTION extra and keeps
     * "stamp" when that extra is absent.
     */
    String stampAction = "stamp";

    private int pendingPermissionRequests = 0;

    /**
     * This callback is called by Barcode library
     */
    private com.journeyapps.barcodescanner.BarcodeCallback barcodeCallback = new CaptureBarcodeCallback(this);

    private ResultCallback validationCallback = new CaptureValidationCallback(this);

    /**
     * Finish the Activity with canceled status
     */
    static void finishCancelled(CaptureActivity activity) {
        // Both finish helpers pass an empty Intent, so the caller gets a non-null data object
        // along with the result code.
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finishing = false;
        activity.finish();
    }
    /**
     * Finish the Activity with success status
     */
    static void finishWithSuccess(CaptureActivity activity) {
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finishing = false;
        activity.finish();
    }

    /**
     * Validation logic
     */
    static void validateCode(CaptureActivity activity, String codeText) {

        if (!activity.validationStarted) {
            activity.validationStarted = true;
            boolean validationFailed = true;

            // The ticket print id is carried in the payiq query parameter of the scanned code
            HashMap<String,String> qrCodeParams = null;
            // Example: "scan?a=1&payiq=AB%20C" splits on "?" into "scan" and "a=1&payiq=AB%20C".
            // The second parameter contains "payiq=", and its text after the first "=" is
            // URL-decoded to "AB C", which becomes the print id "self_AB C". Only the part between
            // the first and second "?" is searched, and a value that holds "=" is cut at that
            // sign.
            if (codeText.contains("payiq=")){
                qrCodeParams = new HashMap<>();
                String[] split = codeText.split("\\?");

                if (split.length > 1) {
                    String query = split[1];
                    // Each parameter that contains "payiq=" is handled, so a code with two such
                    // parameters issues two validateTicket calls.
                    for (String param : query.split("&")) {
                        if (param.contains("payiq=")) {
                            String[] keyVal = param.split("=");
                            if (keyVal.length > 1) {
                                String val = keyVal[1];
                                try {
                                    val = URLDecoder.decode(val, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    // A null value keeps this parameter from being sent and leaves
                                    // validationFailed set.
                                    val = null;
                                }

                                if (val != null) {
                                    // The print id used for validation carries a "self_" prefix
                                    val = "self_" + val;

                                    if (activity.product != null) {
                                        // Reuses an open progress dialog instead of stacking a
                                        // second one.
                                        if (activity.progressDialog == null) {
                                            activity.progressDialog = ProgressDialog.show(activity.getSupportFragmentManager());
                                        }

                                        // The product's purchase id and the prefixed print id
                                        // identify the ticket, and the outcome is delivered to
                                        // validationCallback.
                                        PaymentManager.getInstance().validateTicket(activity.validationCallback, activity.product.getPurchase().getId(), val, activity.stampAction, null, null);

                                        // Success is marked only once a request is actually made,
                                        // so a missing product or an undecodable value still
                                        // reaches the invalid-ticket dialog.
                                        validationFailed = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (validationFailed) {
                activity.showValidationDialog(activity.getString(R.string.dialog_validation_denied_invalid_ticket_message));
            }
        }
    }

    /**
     * Dismiss the progress dialog
     */
    static void dismissProgress(CaptureActivity activity) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // The field is cleared even when it was already null, so the next validateCode call opens
        // a fresh dialog.
        activity.progressDialog = null;
    }

    /**
     * Shows the message under the tag "validationComplete" and then always starts the
     * scheduleFinish countdown, so every message shown this way is followed by FinishRunnable.
     */
    final void showValidationDialog(String message) {
        MessageDialog dialogFragment = new MessageDialog();
        // Adds to any existing arguments bundle instead of replacing it.
        Bundle args = dialogFragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("message", message);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "validationComplete");

        scheduleFinish();
    }

    /**
     * Start the countdown to Activity end
     */
    public void scheduleFinish(){
        // finishing is set first, so back presses are ignored during the 4000 ms before
        // FinishRunnable runs on the main looper.
        finishing = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new FinishRunnable(this), 4000);
    }

    /**
     * Start the countdown to dismiss this Activity
     */
    public void scheduleDismiss(){
        // Same countdown as scheduleFinish, but it posts DismissRunnable instead.
        finishing = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DismissRunnable(this), 4000);
    }


    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        //Set the color of the status bar
        AppHelpers.setStatusBarColor(this,R.color.statusBarColor);

        // Code capture view
        barcodeView = (iQBarcodeView) findViewById(R.id.barcode_scanner);

        // Product to be stamped
        product = (Product) getIntent().getExtras().getSerializable("product");
        stampAction = getIntent().getExtras().getString("STAMP_ACTION", "stamp");

        // When the camera permission is missing, the permission screen is started with request
        // code 145, and permissionRequested keeps onResume from starting it a second time.
        if (this.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            permissionRequested = true;
            Intent permissionIntent = new Intent(this, PermissionsCameraActivity.class);
            startActivityForResult(permissionIntent, 145);
        }
        paused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the permission held, a single decode is armed with barcodeCallback before the
        // preview resumes; without it, the permission screen is launched only if it has not been
        // requested yet.
        if (this.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Continue with code capture
            barcodeView.decodeSingle(barcodeCallback);
            barcodeView.resume();
        }
        else{
            if (pendingPermissionRequests <= 0 && !permissionRequested) {
                permissionRequested = true;
                Intent permissionIntent = new Intent(this, PermissionsCameraActivity.class);
                startActivityForResult(permissionIntent, 145);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        base = LocaleHelper.wrapContext(base);
        super.attachBaseContext(base);
    }

    @Override
    public boolean onError(PurchaseResult purchaseResult) {
        // Error code 1 is handled here with the no-network message dialog, which also starts the
        // finish countdown; any other code returns false and is left unhandled by this activity.
        if (purchaseResult.getErrorCode() == 1){
            showValidationDialog(getResources().getString(R.string.startup_no_network_no_user_msg));
            return true;
        }
        return false;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled permission screen closes this screen without setting a result here; any
        // other result keeps it running, so onResume can arm scanning.
        if (requestCode  == 145){
            if (resultCode == Activity.RESULT_CANCELED){
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored while a countdown runs; otherwise the caller receives RESULT_CANCELED.
        if (!finishing){
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the preview and unregistering from ActivityTracker undo what onResume and
        // onStart set up.
        barcodeView.pause();
        paused = true;
        ActivityTracker.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Maps the request code back to a permission name; only the camera permission is acted on.
        String p = AppInfo.permissionsByRequestCode.get(requestCode);

        String message = "";
        switch (p){
            case Manifest.permission.CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a pause the capture view is resumed, otherwise barcode capturing is started
                    if (paused){
                        paused = false;
                        permissionRequested = false;
                        barcodeView.resume();
                    }else {
                        barcodeView.decodeSingle(barcodeCallback);
                    }
                }
                else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    // On denial, a message titled with the camera permission's label is shown, and
                    // its dismissal goes to CaptureDismissListener.
                    DialogUtils du = new DialogUtils();

                    int labelId = (Integer) PermissionLabels.getLabels().get(Manifest.permission.CAMERA);
                    String caption = getResources().getString(labelId);
                    message += getString(R.string.dlg_message_permission_request);
                    DialogUtils.showMessage(getSupportFragmentManager(), caption + "", message)
                            .setDismissListener(new CaptureDismissListener(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityTracker.getInstance().register(this);

        // Hide the action bar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Decoding is stopped and paused is set, so a later permission grant resumes the preview,
        // while onResume re-arms decodeSingle when the screen returns.
        barcodeView.stopDecoding();
        System.gc();
        paused = true;
        ActivityTracker.getInstance().unregister(this);
    }

}
