/*
 * Hosts the change-PIN flow, swapping stage fragments in R.id.container as the ChangePinViewModel
 * status changes. onCreate binds the view model, observes the new-PIN request, success and status
 * values, and reads the EnableBackButton and FromAcceptPurchase extras. It then picks the first
 * stage: old PIN (0) with a virtual login, password (1) otherwise, or an immediate cancel when a
 * virtual login meets a close request. Later statuses show a progress dialog (3), move to the
 * new-PIN screen (2, 4), or on 5 with a close request restart AppStartActivity. A failed check
 * offers a logout that resets the session before finishing.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.fragments.EnterNewPinFragment;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class ChangePinActivity extends AppCompatActivity {

    private ChangePinViewModel pinViewModel;


    /**
     * Read from the EnableBackButton extra. When false, the back key cancels the whole activity
     * instead of using default back handling.
     */
    private boolean enableBackButton;
    /**
     * Non-null only while the status-3 progress dialog is showing.
     */
    private DialogFragment loadingDialog;

    public ChangePinActivity() {
        enableBackButton = false;
    }

    /**
     * The reference is cleared even when no dialog was shown, so a later status 3 can open a new
     * one.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void onPinStageChanged(Integer status) {
        // switches between old pin, password, new pin and loading states
        Fragment newFragment;

        // LiveData can deliver null, which is ignored.
        if (status == null) {
            return;
        }

        switch (status) {
            case 0:
                newFragment = new EnterOldPinFragment();
                newFragment.setArguments(new Bundle());

                // The fragment gets the launching intent's extras, which are null when none were
                // passed.
                newFragment.setArguments(getIntent().getExtras());

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Replace rather than add, so the container holds one stage fragment at a time;
                // the tag names the stage.
                transaction.replace(R.id.container, newFragment, "EnterOldPinFragment");
                transaction.commit();
                break;
            case 2:
                dismissLoadingDialog();
                showSetNewPin();
                break;

            case 1:
                dismissLoadingDialog();
                newFragment = new EnterPasswordFragment();
                newFragment.setArguments(new Bundle());
                newFragment.setArguments(getIntent().getExtras());

                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, newFragment, "EnterPasswordFragment");
                transaction.commit();
                break;
            case 5:

                dismissLoadingDialog();

                // Status 5 acts only when the activity was opened with FromAcceptPurchase, which
                // onCreate stores as the close request.
                if (pinViewModel.getCloseRequest().getValue() == Boolean.TRUE) {
                    synchronized (this) {
                        Intent intent = new Intent(this, AppStartActivity.class);
                        // Stage 13 and the consumerOTPRotten flag are passed as extras for
                        // AppStartActivity.
                        intent.putExtra("appStartActivityNextStage", 13);
                        intent.putExtra("consumerOTPRotten", true);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                        // The new-PIN fragment is still put in place in this activity after the
                        // restart intent is sent.
                        showSetNewPin();
                    }
                }

                break;
            case 3 :
                // Status 3 can arrive more than once; the null check keeps a single progress
                // dialog.
                if (loadingDialog == null) {
                    loadingDialog = ProgressDialog.show(getSupportFragmentManager());
                }
                break;
            case 4:
                dismissLoadingDialog();

                showSetNewPin();
                break;
        }
    }

    /**
     * Restarts AppStartActivity at stage 7 in a new, cleared task, then resets the virtual or
     * normal session. finish is called from the reset callback rather than directly. Any exception
     * is logged and swallowed.
     */
    public void onLogoutConfirmed(DialogInterface dialog) {
        try {
            synchronized (this) {
                Intent intent = new Intent(this, AppStartActivity.class);
                intent.putExtra("appStartActivityNextStage", 7);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
            if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
                PaymentManager.getInstance().resetVirtualSession(() -> {
                    finish();
                    return true;
                });
            } else {
                PaymentManager.getInstance().resetSession(() -> {
                    finish();
                    return true;
                });
            }
        } catch (Exception ex) {
            Log.e("ChangePinActivity", "Exception " + ex.getMessage());
        }
    }

    /**
     * Fed by the view model's success value. TRUE moves to the new-PIN screen; FALSE or null asks
     * the user to confirm a logout, and confirming calls onLogoutConfirmed.
     */
    public void onLogoutResult(Boolean success) {

        if (success == Boolean.TRUE) {
            showSetNewPin();
        } else {
            try {
                DialogUtils.showConfirmDialog(getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message)
                        .setOnConfirmListener(this::onLogoutConfirmed);

            } catch (Exception ex) {
                Log.e("ChangePinActivity", "Exception " + ex.getMessage());
            }

        }
    }

    // Moves from the old pin to new pin state
    public void showSetNewPin() {
        EnterNewPinFragment newFragment = new EnterNewPinFragment();

        newFragment.setArguments(new Bundle());
        newFragment.setArguments(getIntent().getExtras());

        // When the new PIN is set, the activity returns RESULT_OK, flags the change in
        // PaymentManager and finishes.
        newFragment.setPinListener(window -> {
            setResult(Activity.RESULT_OK, new Intent());
            PaymentManager.getInstance().setPinChanged(true);

            finish();
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Statuses 2, 4 and 5 and the new-PIN and success observers can all call this. Because it
        // uses replace, repeated calls still leave a single new-PIN fragment.
        transaction.replace(R.id.container, newFragment, "SetNewPinFragment");
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources of this activity come from the context wrapped by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        // Without EnableBackButton, back reports RESULT_CANCELED to the caller and closes the
        // flow.
        if (enableBackButton) {
            super.onBackPressed();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_pin);

        android.support.v4.media.session.AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        ImageView backgroundImage = findViewById(R.id.enterPinBackgroundImage);

        // The background image is loaded with an offline-only network policy.
        ErrorDialogHelper.loadImage(this, backgroundImage, "background_main", NetworkPolicy.OFFLINE);

        pinViewModel = new ViewModelProvider(this).get(ChangePinViewModel.class);

        // The observers are registered before the initial status is set below. LiveData delivers
        // that first stage once the activity is started.
        pinViewModel.getNewPinRequest().observe(this, success -> {
            if (success == Boolean.TRUE) {
                showSetNewPin();
            }
        });

        pinViewModel.getSuccess().observe(this, success -> {
            onLogoutResult((Boolean) success);
        });

        pinViewModel.getStatus().observe(this, status -> {
            onPinStageChanged((Integer) status);
        });

        // With no extras, the back button stays disabled and the close request is not set here.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            enableBackButton = b.getBoolean("EnableBackButton", false);
            boolean fromAcceptPurchase = b.getBoolean("FromAcceptPurchase", false);

            pinViewModel.getCloseRequest().setValue(fromAcceptPurchase);
        }


        // A virtual login with a close request cancels at once. A virtual login otherwise starts
        // at the old PIN (0), and any other login starts at password entry (1).
        if (VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            if (pinViewModel.getCloseRequest().getValue() == Boolean.TRUE) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else {
                pinViewModel.getStatus().setValue(0);
            }
        }
        else {
                pinViewModel.getStatus().setValue(1);
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard from the focused view when the activity stops; failures are only
        // logged.
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && imm.isAcceptingText()) {
                View currentFocus = this.getCurrentFocus();

                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            Log.e("ChangePinActivity", "Exception when closing keyboard!");
        }
    }
}
