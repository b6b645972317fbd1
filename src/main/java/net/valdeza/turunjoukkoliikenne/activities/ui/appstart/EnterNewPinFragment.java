/*
 * Lets the user create a startup PIN and choose whether to use the fingerprint sensor. onAttach
 * builds the hint text and onCreateView binds the views. refreshState(true) wires the listeners,
 * shows the hint dialog once, syncs the fingerprint switch and opens the keyboard, and
 * refreshState(false) removes those listeners again. A PinTextWatcher writes pinValid and enables
 * okButton, and submitPin reads pinValid before turning the PIN on and posting navigation code 16
 * on the activity-scoped AppStartViewModel shared with the other startup fragments.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.KeyboardHelper;
import net.payiq.tickets.R;

public class EnterNewPinFragment extends BaseStartupFragment {
    /**
     * Written by PinTextWatcher, true at four or more characters, and read by submitPin; it is
     * package-visible for that reason.
     */
    boolean pinValid = false;
    private SwitchCompat fingerprintSwitch;
    private KeyboardHelper keyboardHelper = new KeyboardHelper();
    private EditText pinInput;
    /**
     * Package-visible so PinTextWatcher can enable and disable it.
     */
    Button okButton;
    /**
     * Static, so it is shared across instances. It is set when the hint dialog opens and cleared
     * when that dialog is dismissed.
     */
    private static boolean fingerprintPromptShown = false;
    /**
     * Stays empty unless onAttach builds it; an empty hint skips the dialog.
     */
    private String pinHint = "";
    private AppStartViewModel viewModel;
    private boolean viewCreated = false;
    /**
     * Kept so that refreshState(false) removes the same watcher that was added.
     */
    private TextWatcher pinWatcher = null;

    public EnterNewPinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
            // With a virtual login the hint is the PIN description, a space and the e-mail text;
            // otherwise it is the description alone. Any exception leaves the hint empty.
            try {
                String pin_info = getString(R.string.registration_p_pin_desc);
                String email = getString(R.string.email_for_receipt_app_settings);
                pinHint = VirtualConsumerManager.getInstance().hasVirtualLogin()
                        ? pin_info + " " + email : pin_info;
            } catch (Exception ignore) {}
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_start_enter_new_pin, container, false);
        fingerprintSwitch = (SwitchCompat) view.findViewById(R.id.switchUseFingerprintSensor);
        pinInput = (EditText) view.findViewById(R.id.newPinArea);
        okButton = (Button) view.findViewById(R.id.new_pin_ok_btn);
        viewCreated = true;
        return view;
    }

    @Override
    public void refreshState(boolean visible){
        // Hiding detaches every listener and closes the keyboard. It null-checks each view, so it
        // also runs before the views exist.
        if (!visible) {
            hideKeyboard();
            if (okButton != null) {
                okButton.setOnClickListener(null);
            }
            if (pinInput != null) {
                if (pinWatcher != null) {
                    pinInput.removeTextChangedListener(pinWatcher);
                }
                pinInput.setOnEditorActionListener(null);
            }
            if (fingerprintSwitch != null) {
                fingerprintSwitch.setOnCheckedChangeListener(null);
            }
            return;
        }

        if (!viewCreated) {
            return;
        }
        // Each show creates a fresh watcher, and the hide path removes that same one.
        pinWatcher = new PinTextWatcher(this);
        // The dialog opens only when a hint exists and no hint dialog is marked open; dismissing
        // it clears the shared flag and then shows the keyboard.
        if (pinHint != null && !pinHint.isEmpty() && !fingerprintPromptShown) {
            fingerprintPromptShown = true;
            DialogUtils.showInfoDialog(getParentFragmentManager(),
                    null,
                    pinHint).setOnDismissListener(dialog -> {
                        fingerprintPromptShown = false;
                        showKeyboard();
                    });
        }
        // Stays disabled until the watcher sees at least four characters.
        okButton.setEnabled(false);
        okButton.setOnClickListener(v->submitPin(v));

        pinInput.addTextChangedListener(pinWatcher);
        // Only key events with Enter are handled. Enter is consumed even while the button is
        // disabled and submits only when the button is enabled; a null event returns false.
        pinInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (okButton.isEnabled()) {
                    submitPin(okButton);
                }
                handled = true;
            }
            return handled;
        });

        keyboardHelper.init(getActivity());
        // Without fingerprint support the switch is hidden. Otherwise a stored setting is shown,
        // and when none is stored, 1 is saved as the default and the switch starts checked.
        if (!keyboardHelper.isFingerprintAvailable(getActivity())) {
            fingerprintSwitch.setVisibility(View.GONE);
        } else {
            int enabled;
            if (PaymentManager.getInstance().hasFingerprintSetting()) {
                enabled = PaymentManager.getInstance().getFingerprintSetting();
            } else {
                PaymentManager.getInstance().setFingerprintSetting(1);
                enabled = 1;
            }
            boolean state = enabled == 1;
            fingerprintSwitch.setChecked(state);
        }

        // Attached after setChecked, so setting the starting position does not write the setting
        // back; later toggles store 1 or 0.
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PaymentManager.getInstance().setFingerprintSetting(isChecked ? 1 : 0));

        showKeyboard();
    }

    /**
     * Hides the soft keyboard only when the input method is accepting text and some view has
     * focus; any exception is logged and ignored.
     */
    private void hideKeyboard(){
        try {
            if (getActivity() == null){
                return;
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null){
                return;
            }
            if (imm.isAcceptingText()){
                View view = getActivity().getCurrentFocus();
                if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("EnterNewPinFragment", "Exception when closing keyboard!");
        }
    }

    /**
     * The watcher has already stored the PIN. This continues only when pinValid is set and the
     * consumer has a login user, then enables the PIN, hides the keyboard and posts navigation 16.
     * Without a login user it logs and stays on this screen.
     */
    private void submitPin(View v) {
        if (pinValid) {
            if (PaymentManager.getInstance().getConsumer().hasLoginUser()) {
                PaymentManager.getInstance().setPinEnabled(true);
                hideKeyboard();
                viewModel.getNavigation().setValue(16);
            } else {
                Log.e("EnterNewPinFragment", "Login user missing. getting pin failed.");
            }
        }
    }

    /**
     * Runs the focus and keyboard request 300 ms later on a Handler for the calling thread's
     * looper. The delayed task checks pinInput and the activity again because the fragment may
     * detach in the meantime.
     */
    private void showKeyboard() {
        if (getView() != null) {
            getView().requestLayout();
        }
        new Handler().postDelayed(() -> {
            if (pinInput == null || getActivity() == null) {
                return;
            }
            pinInput.requestFocus();
            // When focus is gained, the window is set to resize for the keyboard and keep it
            // visible.
            if (pinInput.requestFocus()) {
                getActivity().getWindow().setSoftInputMode(
                         WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                                 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                );
            }
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }catch (NullPointerException ignore){}
        }, 300);
    }

    @Override
    public void onDismissed() {
        // Dismissing this screen posts navigation code 18.
        viewModel.getNavigation().setValue(18);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
