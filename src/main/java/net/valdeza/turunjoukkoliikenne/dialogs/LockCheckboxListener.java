package net.valdeza.turunjoukkoliikenne.dialogs;

import android.view.View;
import android.widget.CompoundButton;

import net.payiq.tickets.R;
import net.valdeza.turunjoukkoliikenne.utils.PinLockManager;

/**
 * The app-lock checkbox of the PIN dialog's settings. Checking it turns the lock on with the
 * picker's timeout and shows the picker with its text; clearing it turns the lock off and hides
 * the picker. Either change enables Save.
 */
class LockCheckboxListener implements CompoundButton.OnCheckedChangeListener {
    final AppPinDialog pinDialog;

    LockCheckboxListener(AppPinDialog pinDialog) {
        this.pinDialog = pinDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            pinDialog.timeoutMinutes = pinDialog.timeoutPicker.getValue();
            // the text the dialog built may name the timeout of an unset lock (-1)
            pinDialog.timeoutText.setText(pinDialog.timeoutMinutes == 0 ? pinDialog.getString(R.string.use_app_lock_always)
                    : pinDialog.timeoutTemplate.replace("[timeout]", Integer.toString(pinDialog.timeoutMinutes)));
            PinLockManager.getInstance().enableLock(buttonView.getContext(), pinDialog.timeoutMinutes);
            pinDialog.timeoutPicker.setEnabled(true);
            pinDialog.timeoutPicker.setVisibility(View.VISIBLE);
            pinDialog.timeoutText.setVisibility(View.VISIBLE);
        } else {
            PinLockManager.getInstance().disableLock(buttonView.getContext());
            pinDialog.timeoutPicker.setEnabled(false);
            pinDialog.timeoutPicker.setVisibility(View.GONE);
            pinDialog.timeoutText.setVisibility(View.INVISIBLE);
        }
        pinDialog.saveButton.setEnabled(true);
    }
}
