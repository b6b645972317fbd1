package net.valdeza.turunjoukkoliikenne.adapters;

import android.view.View;

import api.model.Account;

/**
 * Told of a tap on an account row of AccountsAdapter: a choice in normal mode, a removal in
 * delete mode.
 */
public interface AccountClickListener {
    void onAccountClick(Account account, View view);

    void onAccountDelete(Account account, View view);
}
