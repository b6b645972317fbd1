package net.valdeza.turunjoukkoliikenne.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

import net.payiq.tickets.R;

final class DeleteToggleClickListener implements View.OnClickListener {
    final ConsumerAccountsActivity activity;
    final Drawable deleteDrawable;
    final Drawable doneDrawable;

    DeleteToggleClickListener(ConsumerAccountsActivity activity, Drawable drawable, Drawable drawable2) {
        this.activity = activity;
        this.deleteDrawable = drawable;
        this.doneDrawable = drawable2;
    }

    @Override
    public void onClick(View view) {
        activity.accountsAdapter.setDeleteMode(!activity.accountsAdapter.isDeleteMode());
        activity.accountsAdapter.notifyDataSetChanged();

        // The branch is chosen by the icon shown, not by the adapter flag, so the two must stay in
        // step. Drawable does not override equals, so this only matches when deleteIcon holds the
        // same deleteDrawable instance passed in. Entering delete mode shows the done icon and the
        // delete title, and hides add.
        if (activity.deleteIcon.getDrawable().equals(deleteDrawable)) {

            activity.deleteIcon.setImageDrawable(doneDrawable);
            // The tag stores the resource id of the shown icon, so the state can be read back from
            // the view.
            activity.deleteIcon.setTag(Integer.valueOf(R.drawable.ic_done));
            activity.paymentMethodTitle.setText(activity.deleteTitle);
            activity.addButton.setVisibility(View.GONE);

        } else {

            activity.deleteIcon.setImageDrawable(deleteDrawable);
            activity.deleteIcon.setTag(Integer.valueOf(R.drawable.ic_delete));
            activity.addButton.setVisibility(View.VISIBLE);
            activity.paymentMethodTitle.setText(activity.listTitle);
        }
    }
}
