/*
 * Fills RecyclerView rows from a list of accounts and prices each row by looking up the account's
 * type in paymentMethodsWithPrices. isSelectable combines four checks: the disabled flag, the
 * allowedAccounts list, the bonus-account rule and the account's own price rule. onBindViewHolder
 * uses that result only to dim a row, not to block its tap. The selected mark compares id and type
 * as text. Delete mode changes both each row's activated look and which listener method a tap
 * calls, but setDeleteMode does not redraw, so the caller must refresh the rows for the look to
 * change.
 */
package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.model.Account;

import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.PaymentTypeResolver;
import net.payiq.tickets.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The consumer's payment accounts as rows: logo, name, status or balance, and the price of the
 * purchase with that method when one is known. The default (selected) account is marked; accounts
 * of a type the purchase does not allow, disabled ones, and ones whose price rule refuses the price
 * are shown but not selectable. In delete mode a tap asks for removal instead of a choice.
 */
public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.AccountViewHolder> {

    private final Context context;
    /**
     * Never null: the constructor and setAccounts replace null with an empty list, so getItemCount
     * then returns 0.
     */
    private ArrayList<Account> accounts;
    /**
     * Null means every type is allowed; otherwise the account type must equal one entry exactly.
     */
    private final String[] allowedAccounts;
    private Account selectedAccount;
    private final boolean hasBonusAccount;
    /**
     * Raw map keyed by account type; a value of any kind counts if its text parses as a double,
     * such as "3.20" or 3.2.
     */
    private final HashMap paymentMethodsWithPrices;
    private final AccountClickListener listener;
    private boolean deleteMode = false;

    public AccountsAdapter(Context context, ArrayList<Account> accounts, String[] allowedAccounts, Account selectedAccount,
                           boolean hasBonusAccount, HashMap paymentMethodsWithPrices, AccountClickListener listener) {
        this.context = context;
        this.accounts = accounts != null ? accounts : new ArrayList<>();
        this.allowedAccounts = allowedAccounts;
        this.selectedAccount = selectedAccount;
        this.hasBonusAccount = hasBonusAccount;
        this.paymentMethodsWithPrices = paymentMethodsWithPrices;
        this.listener = listener;
    }

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts != null ? accounts : new ArrayList<>();
        // Every row is rebound, because any row may change.
        notifyDataSetChanged();
    }

    public void setSelectedAccount(Account account) {
        // The mark moves only when rows rebind, hence the full refresh.
        this.selectedAccount = account;
        notifyDataSetChanged();
    }

    public Account getAccount(int position) {
        return accounts.get(position);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        // No redraw here, so rows keep their selected, activated and alpha state until the caller
        // refreshes them.
        this.deleteMode = deleteMode;
    }

    /** The price of the purchase with this account's method, or -1 when none was given. */
    private double priceFor(Account account) {
        if (paymentMethodsWithPrices == null) {
            return -1;
        }
        // A type missing from the map gives null, and so no price.
        Object price = paymentMethodsWithPrices.get(account.getType());
        if (price == null) {
            return -1;
        }
        try {
            // Example: "3.20" gives 3.2, while "abc" throws and gives -1; a price of 0 is kept as
            // a real price.
            return Double.parseDouble(String.valueOf(price));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Whether a tap may choose the account.
     */
    public boolean isSelectable(Account account) {
        // The checks run cheapest first, and the first failure decides.
        if (account == null || account.isDisabled()) {
            return false;
        }
        if (allowedAccounts != null && !Arrays.asList(allowedAccounts).contains(account.getType())) {
            return false;
        }
        // A bonus account also needs hasBonusAccount, even when its type is in allowedAccounts.
        if ("IQ_BONUS".equals(account.getType()) && !hasBonusAccount) {
            return false;
        }
        double price = priceFor(account);
        // With no known price (-1) the account stays selectable; otherwise the account's own rule
        // judges the price.
        return price < 0 || account.isPriceAllowed(price);
    }

    private boolean isSelected(Account account) {
        // Comparing as text lets two null ids match ("null" equals "null"); an account with the
        // same id but another type is not marked.
        return selectedAccount != null && account != null
                && String.valueOf(selectedAccount.getId()).equals(String.valueOf(account.getId()))
                && String.valueOf(selectedAccount.getType()).equals(String.valueOf(account.getType()));
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_select_and_add_tablerow, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        Account account = accounts.get(position);
        PaymentTypeResolver resolver = PaymentTypeResolver.getInstance();
        holder.image.setImageResource(resolver.getLogoResource(account.getPayType()));
        holder.title.setText(resolver.getDisplayName(account.getPayType(), context));
        holder.description.setText(account.getNumber() != null ? account.getNumber() : "");
        // The subtitle appears only when the account has a status text; otherwise the field is
        // cleared so a reused row shows nothing old.
        holder.localDescription.setText(account.getStatusText() != null ? FormatUtils.getAccountSubtitle(context, account) : "");
        double price = priceFor(account);
        // A price of 0 shows as formatted money, while -1 leaves the field empty.
        holder.price.setText(price >= 0 ? FormatUtils.formatMoney(context, price, null) : "");
        boolean selectable = isSelectable(account);
        // In delete mode no row is marked as chosen.
        holder.itemView.setSelected(!deleteMode && isSelected(account));
        holder.itemView.setActivated(deleteMode);
        // Unselectable rows are drawn at half opacity, except in delete mode, where every row can
        // be removed.
        holder.itemView.setAlpha(selectable || deleteMode ? 1f : 0.5f);
        // Unselectable rows still report taps, since isSelectable is not checked here.
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // deleteMode is read at tap time, so switching modes changes what a tap does before
            // the rows rebind.
            if (deleteMode) {
                listener.onAccountDelete(account, v);
            } else {
                listener.onAccountClick(account, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /** One account row of account_select_and_add_tablerow. */
    static class AccountViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;
        final TextView localDescription;
        final TextView price;

        AccountViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.account_image);
            title = itemView.findViewById(R.id.account_title_text);
            description = itemView.findViewById(R.id.account_description_text);
            localDescription = itemView.findViewById(R.id.account_local_description);
            price = itemView.findViewById(R.id.account_price_text);
        }
    }
}
