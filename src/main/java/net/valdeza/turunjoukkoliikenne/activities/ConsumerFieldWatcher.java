package net.valdeza.turunjoukkoliikenne.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Keeps one consumer field's edit in the activity's pendingChanges under its consumer key
 * (e.g. "consumer_str_firstname"). Text that fails the activity's validator is shown as the
 * field's error and is not kept, so an invalid value is never sent.
 */
final class ConsumerFieldWatcher implements TextWatcher {
    final SettingsUserInfoActivity activity;
    final TextInputLayout layout;
    final String key;

    ConsumerFieldWatcher(SettingsUserInfoActivity activity, TextInputLayout layout, String key) {
        this.activity = activity;
        this.layout = layout;
        this.key = key;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.validator.validate(layout)) {
            activity.pendingChanges.put(key, s.toString());
        } else {
            activity.pendingChanges.remove(key);
        }
    }
}
