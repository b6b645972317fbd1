/*
 * Keeps the EditText background's color filter through TextInputLayout's own state and error
 * updates. Each override reads the current filter, lets the superclass run, which may retint the
 * background, and then applies the saved filter again.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Override TextInputLayout to keep the edit text's background color filter
 * when the error or the drawable state changes
 */
public class ValidatorTextInputLayout extends TextInputLayout {
    public ValidatorTextInputLayout(Context context) {
        super(context);
    }

    public ValidatorTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidatorTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when there is no EditText or it has no background. Applying that null later
     * clears any filter the superclass set.
     */
    private ColorFilter getEditTextColorFilter() {
        return getEditText() != null && getEditText().getBackground() != null
                ? DrawableCompat.getColorFilter(getEditText().getBackground())
                : null;
    }

    private void applyColorFilter(ColorFilter filter) {
        if (getEditText() != null && getEditText().getBackground() != null) {
            getEditText().getBackground().setColorFilter(filter);
        }
    }
    
    // Keep the edit text's background color filter across state changes
    @Override
    protected void drawableStateChanged() {
        // The filter has to be read before super runs, or it would capture the superclass's new
        // tint instead of the old one.
        ColorFilter editTextColorFilter = getEditTextColorFilter();
        super.drawableStateChanged();
        applyColorFilter(editTextColorFilter);
    }

    @Override
    public void setError(CharSequence error) {
        // Same order as drawableStateChanged: save, call super, restore. Setting or clearing an
        // error therefore leaves the background filter unchanged.
        ColorFilter editTextColorFilter = getEditTextColorFilter();
        super.setError(error);
        applyColorFilter(editTextColorFilter);
    }
}
