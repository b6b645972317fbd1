package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.KeyboardHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

/**
 * Confirms a purchase with the app PIN (or a fingerprint where the device offers one) before
 * PurchaseActivity pays. RESULT_OK means confirmed; leaving the screen cancels. A wrong PIN counts
 * as a PIN fail; with no attempts left the consumer is logged out (anonymous) or sent to change
 * the PIN.
 */
public class AcceptPurchaseActivity extends AppCompatActivity {

    private static final int[] PIN_DOTS = {R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};

    final KeyboardHelper purchaseData = new KeyboardHelper();
    EditText pinEdit = null;
    TextView warningView = null;
    /** The standing warning; any other warning text is cleared when the user types again. */
    String warningText = "";
    View fingerprintArea = null;
    View pinTableArea = null;
    View pinDotsArea = null;
    private Button fingerprintButton = null;
    int failedAttempts = 0;
    private boolean fingerprintEnabled = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_purchase);
        setResult(RESULT_CANCELED);

        pinEdit = findViewById(R.id.pinEdit);
        warningView = findViewById(R.id.txtWarning);
        fingerprintArea = findViewById(R.id.fingerPrintConfirmArea);
        pinTableArea = findViewById(R.id.mainPinTableArea);
        pinDotsArea = findViewById(R.id.pinDots);
        fingerprintButton = findViewById(R.id.fingerprint_button);

        pinEdit.addTextChangedListener(new PinTextWatcher(this));
        pinEdit.setOnClickListener(new PinEditClickListener(this));
        pinDotsArea.setOnClickListener(new PinAreaClickListener(this));
        findViewById(R.id.cancelFingerPrintButton).setOnClickListener(v -> {
            purchaseData.cancel();
            fingerprintArea.setVisibility(View.GONE);
            pinTableArea.setVisibility(View.VISIBLE);
            pinDotsArea.setVisibility(View.VISIBLE);
            resetPinEntry();
        });
        findViewById(R.id.cancelPurchaseButton).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // Fingerprint is offered only where the device can authenticate and the consumer has not
        // turned it off (a missing setting counts as on).
        purchaseData.init(this);
        fingerprintEnabled = purchaseData.isAvailable(this)
                && (!PaymentManager.getInstance().hasFingerprintSetting()
                    || PaymentManager.getInstance().getFingerprintSetting() == 1);
        if (fingerprintEnabled) {
            fingerprintButton.setVisibility(View.VISIBLE);
            fingerprintButton.setOnClickListener(new FingerprintConfirmListener(this, new FingerprintCallback(this)));
        } else {
            disableFingerprint();
        }
        updatePinDots("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(new PinRefreshTask(this), 200);
    }

    @Override
    protected void onPause() {
        purchaseData.cancel();
        super.onPause();
    }

    /**
     * Clears the typed PIN and focuses the field again.
     */
    void resetPinEntry() {
        pinEdit.setText("");
        updatePinDots("");
        handler.postDelayed(new PinRefreshTask(this), 100);
    }

    void updatePinDots(String pin) {
        for (int i = 0; i < PIN_DOTS.length; i++) {
            View dot = findViewById(PIN_DOTS[i]);
            if (dot != null) {
                dot.setBackgroundResource(i < pin.length() ? R.drawable.dot_active : R.drawable.dot_disable);
            }
        }
    }

    /**
     * Hides fingerprint confirmation for good on this screen; the PIN pad stays.
     */
    void disableFingerprint() {
        fingerprintEnabled = false;
        purchaseData.cancel();
        fingerprintButton.setVisibility(View.GONE);
        fingerprintArea.setVisibility(View.GONE);
        pinTableArea.setVisibility(View.VISIBLE);
        pinDotsArea.setVisibility(View.VISIBLE);
    }

    private void onPurchaseAccepted() {
        PaymentManager.getInstance().getPinManager().resetAttempts();
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void showLogoutDialog() {
        DialogUtils dialog = DialogUtils.showMessage(getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message);
        dialog.setDismissListener(new LogoutCallback(this));
    }

    /**
     * One result of the PIN pad ("pin", the typed PIN) or of the fingerprint ("finger").
     */
    static void handleAuthResult(AcceptPurchaseActivity activity, String result, String type) {
        synchronized (activity) {
            try {
                boolean biometricSuccess = "biometric_check_success".equals(result);
                // Only a PIN goes through checkPin, where 0 means accepted; any other check
                // counts only through biometricSuccess.
                int attempts = 4;
                if ("pin".equals(type)) {
                    attempts = PaymentManager.getInstance().checkAppPin(result);
                }
                if (biometricSuccess || attempts == 0) {
                    activity.onPurchaseAccepted();
                } else if (!PaymentManager.getInstance().getPinManager().hasAttemptsLeft()) {
                    activity.showLogoutDialog();
                } else {
                    activity.failedAttempts++;
                    // The field is cleared before the warning is shown: clearing it counts as typing,
                    // which wipes any warning other than the standing one.
                    activity.pinEdit.setText("");
                    activity.updatePinDots("");
                    String text = activity.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(attempts));
                    activity.warningView.setVisibility(View.VISIBLE);
                    activity.warningView.setText(text);
                }
            } catch (Exception e) {
                Log.e("AcceptPurchaseActivity", "Exception in handleAuthResult", e);
            }
        }
    }

    void openAppStart() {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setResult(RESULT_CANCELED);
        finish();
    }

    static void openChangePin(AcceptPurchaseActivity activity) {
        activity.startActivity(new Intent(activity, ChangePinActivity.class));
        activity.setResult(RESULT_CANCELED);
        activity.finish();
    }
}
