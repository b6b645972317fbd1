/*
 * Handles a button press in the account picker dialog. On the positive button it opens the
 * add-account screen for a result, and passes the keys of the selection's account map as the
 * allowed account ids.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;

import api.model.ProductSelection;

import java.util.Set;

class AccountPickerClickListener implements DialogInterface.OnClickListener
{
    final ShopDetailActivity activity;
    final ProductSelection accountInfo;

    AccountPickerClickListener(ShopDetailActivity parent, ProductSelection selection)
    {
        activity = parent;
        accountInfo = selection;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        Intent addAccountIntent = new Intent(activity, AddConsumerAccountActivity.class);

        Set<String> ids = accountInfo.getAccounts().keySet();
        // The array is sized from the key set, so an empty account map gives an empty array rather
        // than null.
        String[] idArray = ids.toArray(new String[ids.size()]);

        addAccountIntent.putExtra("ALLOWED_ACCOUNTS", idArray);

        if (i == DialogInterface.BUTTON_POSITIVE)
        {
            activity.startActivityForResult(addAccountIntent, 1);
        }
    }
}
