package net.valdeza.turunjoukkoliikenne;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * A spinner that tells its listener of a selection only when the selection changes, as Android
 * does; Robolectric's own tells it of every setSelection call, so a screen that sets the shown
 * selection again from its listener (the account tab's language) would never return.
 */
@Implements(AbsSpinner.class)
public class PlatformSpinner extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    /** The selection set last, which the spinner reports only after its next layout. */
    private int selection = -1;

    @Implementation
    @Override
    protected void setSelection(int position) {
        int shown = selection >= 0 ? selection : spinner.getSelectedItemPosition();
        if (position != shown) {
            selection = position;
            super.setSelection(position);
        }
    }
}
