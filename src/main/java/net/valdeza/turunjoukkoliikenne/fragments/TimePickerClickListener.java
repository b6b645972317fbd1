/*
 * Opens the pickup time picker on each click, building a new TimePickerHelper every time so no
 * picker state carries over between clicks.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

class TimePickerClickListener implements View.OnClickListener {
    final PickupTimeFragment fragment;
    final TextView timeView;
    final Context context;

    TimePickerClickListener(PickupTimeFragment pickupTimeFragment, TextView textView, Context context) {
        this.fragment = pickupTimeFragment;
        this.timeView = textView;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Because the helper is new, its calendar is null and the picker opens at the current
        // time.
        new TimePickerHelper(this.fragment, this.timeView, this.context).show();
    }
}
