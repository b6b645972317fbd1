/*
 * First stage of the PIN change, where the user confirms the current PIN by typing four digits or
 * by fingerprint. onCreateView binds the keypad views and marks fingerprint as enabled.
 * setupFingerprintState then turns it off when biometrics are unsupported or the stored setting is
 * not 1; onStart repeats that check, and onResume wires the fingerprint button. Typed and
 * biometric results both go through handlePinResult, which writes true or false into the shared
 * view model's success value for ChangePinActivity. clearPinInput empties the field, resets the
 * dots and posts a ShowKeyboardTask.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.utils.BiometricCallback;
import net.valdeza.turunjoukkoliikenne.utils.KeyboardHelper;
import net.payiq.tickets.R;

public class EnterOldPinFragment extends Fragment {

    Button fingerprintButton = null;
    KeyboardHelper fingerprintHelper = new KeyboardHelper();
    /**
     * Set true in onCreateView; afterwards the setup, cancel and lockout paths only set it false.
     * ClearPinIfIdleListener and handlePinResult read it.
     */
    boolean fingerprintEnabled = false;

    LinearLayout fingerprintArea = null;

    TableLayout mainPinTable = null;
    LinearLayout pinDotsLayout = null;

    private Button cancelFingerprintButton = null;

    private View [] pinDots = null;

    EditText pinEdit = null;
    TextView messageText, warningText;

    /**
     * PinAuthCallback writes biometric error text into the warning view only when this is above 0.
     */
    int attemptCount = 0;

    private ChangePinViewModel viewModel;

    /**
     * Four dot views, one for each digit that updatePinDots draws.
     */
    private static int [] pinDotIds = {
            R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};

    // Synchronized on the fragment so that results are handled one at a time
    static void handlePinResult(EnterOldPinFragment fragment, String result, String activator) {

        synchronized (fragment) {
            try {
                boolean isSuccess = result.equals("biometric_check_success");

                // A failed fingerprint result is dropped while fingerprint mode is on, and nothing
                // on screen changes.
                if (!isSuccess && fragment.fingerprintEnabled && activator.equals("finger")) {
                    return;
                }
                // This default applies to fingerprint results. For a typed PIN, checkAppPin
                // returns the count instead, and 0 is treated as accepted.
                int attempts = 4;

                if (activator.equals("pin")) {
                    attempts = PaymentManager.getInstance().checkAppPin(result);
                }

                // Success or a zero count accepts. Otherwise a PinManager with no attempts left
                // rejects. Any other case shows the count and clears the input; for example, a
                // count of 2 turns {attempt} in the message into 2.
                if (isSuccess || attempts == 0) {
                    fragment.onPinAccepted();
                } else if (!PaymentManager.getInstance().getPinManager().hasAttemptsLeft()) {
                    fragment.onPinRejected();
                } else {

                    String text = fragment.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(attempts));
                    fragment.warningText.setVisibility(View.VISIBLE);
                    fragment.warningText.setText(text);
                    fragment.pinEdit.setText("");
                    fragment.updatePinDots("");
                }
            }
            catch (Exception ex) {
                // Any exception is logged and the result is dropped.
                Log.e("EnterPinAFragment", "*** Exception in HandlePinFinished ***", ex);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The fingerprint button appears only when authentication is possible right now. With
        // fingerprint mode off, any running prompt is cancelled. Either way the input is cleared,
        // which also schedules the keyboard.
        if (fingerprintEnabled) {
            fingerprintHelper.isSupported(getActivity());

            BiometricCallback callback = new PinAuthCallback(this);

            if (fingerprintHelper.canAuthenticate(getActivity())) {
                fingerprintButton.setVisibility(View.VISIBLE);
                fingerprintButton.setOnClickListener(new FingerprintClickListener(this, callback));
            } else {
                fingerprintButton.setVisibility(View.GONE);
            }

        } else {
            fingerprintHelper.cancel();
        }
        clearPinInput();

    }

    /**
     * Writes false to success; ChangePinActivity then offers a logout.
     */
    private synchronized void onPinRejected() {
        viewModel.getSuccess().setValue(false);
    }

    /**
     * The attempt counter is reset before success is reported.
     */
    private synchronized void onPinAccepted() {
        PaymentManager.getInstance().getPinManager().resetAttempts();
        viewModel.getSuccess().setValue(true);
    }


    /**
     * This can only clear fingerprintEnabled, never set it. Unsupported hardware, or a stored
     * setting other than 1, turns it off. A missing setting is first written as 1, which keeps it
     * on.
     */
    private void setupFingerprintState() {


        if (fingerprintHelper.isSupported(getActivity())) {
            // Set correct Fingerprint visibility state

            boolean pinExists = PaymentManager.getInstance().hasFingerprintSetting();

            int fingerprintState;

            if (pinExists) {
                fingerprintState = PaymentManager.getInstance().getFingerprintSetting();
            } else {
                fingerprintState = 1;
                PaymentManager.getInstance().setFingerprintSetting(1);
            }


            if (fingerprintState != 1) {
                fingerprintEnabled = false;
            }


        } else {
            fingerprintEnabled = false;
        }

        // The fingerprint confirm area is always hidden and the keypad, dots and warning are
        // shown. The fingerprint button is hidden only when fingerprint mode ended up off.
        fingerprintArea.setVisibility(View.GONE);

        mainPinTable.setVisibility(TableLayout.VISIBLE);
        pinDotsLayout.setVisibility(View.VISIBLE);
        warningText.setVisibility(View.VISIBLE);
        if (!fingerprintEnabled) {
            clearPinInput();
            fingerprintButton.setVisibility(View.GONE);
        }

        cancelFingerprintButton.setOnClickListener(new FingerprintCancelListener(this));
    }


    /**
     * For each of the four dots, positions below the PIN length get the active background and the
     * rest the disabled one. The dot of the newest digit fades in over 100 ms. For example, "12"
     * activates dots 0 and 1 and animates dot 1; an empty PIN disables all four.
     */
    final void updatePinDots(String pin) {
        // shows how many digits you have entered

        for (int i = 0; i < 4; i++) {
            if (i < pin.length()) {
                if (i == pin.length() - 1) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(pinDots[i], "alpha", 0f, 1f);
                    animator.setDuration(100);
                    animator.start();
                }
                pinDots[i].setBackgroundResource(R.drawable.dot_active);

            } else {
                if (i == pin.length() - 1) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(pinDots[i], "alpha", 0f, 1f);
                    animator.setDuration(500);
                    animator.start();
                }
                pinDots[i].setBackgroundResource(R.drawable.dot_disable);
            }
        }
    }

    public EnterOldPinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(ChangePinViewModel.class);
        }
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,
                             @androidx.annotation.Nullable ViewGroup container,
                             @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_pin_old_pin, container, false);

        PaymentManager instance = PaymentManager.getInstance();


        // The payment manager is prepared before any PIN or fingerprint setting is read below.
        instance.prepare();


        fingerprintArea = (LinearLayout)view.findViewById(R.id.fingerPrintConfirmArea);
        cancelFingerprintButton = (Button)view.findViewById(R.id.cancelFingerPrintButton);

        pinDotsLayout = view.findViewById(R.id.pinDots);


        pinEdit = view.findViewById(R.id.pinEdit);
        mainPinTable = view.findViewById(R.id.mainPinTableArea);
        TextView fingerprintText = view.findViewById(R.id.fingerPrintConfirmText);


        fingerprintButton = (Button)view.findViewById(R.id.fingerprint_button);


        // A tap on the table clears the input only outside fingerprint mode; a tap on the field
        // always clears it.
        mainPinTable.setOnClickListener(new ClearPinIfIdleListener(this));
        pinEdit.setOnClickListener(new ClearPinClickListener(this));


        // PinTextWatcher receives every change to the field.
        pinEdit.addTextChangedListener(new PinTextWatcher(this));

        messageText = (TextView) view.findViewById(R.id.txtMessage);
        warningText = (TextView) view.findViewById(R.id.txtWarning);

        // Sized from the id table, which has four entries to match the loop in updatePinDots.
        pinDots = new View[pinDotIds.length];
        for (int i = 0; i < pinDotIds.length; i++) {
            pinDots[i] = view.findViewById(pinDotIds[i]);
        }

        // Starts on, so that setupFingerprintState decides whether it can stay on.
        fingerprintEnabled = true;

        cancelFingerprintButton.setVisibility(View.VISIBLE);

        setupFingerprintState();

        // In onResume this listener is replaced by FingerprintClickListener when fingerprint mode
        // is on and authentication is available.
        fingerprintButton.setOnClickListener(new FingerprintButtonListener(this));


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Cancels any pending biometric prompt when the fragment is destroyed.
        fingerprintHelper.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs the fingerprint check again on each start, before onResume wires the button.
        setupFingerprintState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The biometric prompt is cancelled each time the fragment stops.
        fingerprintHelper.cancel();
    }

    /**
     * Returns to PIN entry: shows the keypad, dots and message, cancels the prompt, turns
     * fingerprint mode off and clears the input. PinAuthCallback calls it on lockout.
     */
    public void resetToFingerprint() {
        fingerprintArea.setVisibility(View.GONE);
        mainPinTable.setVisibility(TableLayout.VISIBLE);
        pinDotsLayout.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        fingerprintHelper.cancel();
        fingerprintEnabled = false;
        clearPinInput();
    }

    // Public auxiliary methods
    public void clearPinInput() {
        pinEdit.setText("");
        updatePinDots("");

        // The handler uses the current thread's looper. ShowKeyboardTask runs after 300 ms and
        // does nothing if the field or the activity is gone by then.
        Handler handler = new Handler();

        //Make sure keyboard opens!

        handler.postDelayed(new ShowKeyboardTask(this), 300);
    }

}
