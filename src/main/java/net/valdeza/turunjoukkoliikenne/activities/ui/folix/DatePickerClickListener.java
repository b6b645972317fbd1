package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.view.View;

import net.valdeza.turunjoukkoliikenne.fragments.DatePickerDialogFragment;

class DatePickerClickListener
    implements View.OnClickListener
{

    final FolixOrderFragment fragment;

    DatePickerClickListener(FolixOrderFragment folixorderfragment)
    {
        fragment = folixorderfragment;
    }

    @Override
    public void onClick(View view)
    {
        // A fresh dialog on every click, seeded with the fragment's initialDate, reporting to a
        // DateSelectionListener and passed the parent fragment manager under the tag "datePicker".
        DatePickerDialogFragment dialog = new DatePickerDialogFragment();
        dialog.setInitialDate(fragment.initialDate);
        dialog.setDateCallback(new DateSelectionListener(fragment));
        dialog.show(fragment.getParentFragmentManager(), "datePicker");
    }
}
