package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.view.View;
import android.widget.CheckBox;

/**
 * The "do not show again" box of the background data dialog: checked hides the alert button and
 * stores the choice.
 */
class GoAwayCheckListener implements View.OnClickListener {
    final MainActivity activity;
    final CheckBox checkBox;

    GoAwayCheckListener(MainActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        MainActivity.setAlertButtonHidden(activity, checkBox.isChecked());
    }
}
