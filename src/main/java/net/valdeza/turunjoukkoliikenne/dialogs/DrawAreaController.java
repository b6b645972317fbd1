/*
 * Dialog fragment built in code, with a product-name title, a hidden message line and a form
 * holding a PatternInputView whose listener is SelfServiceAction; BlockBackKeyListener handles
 * keys. The result callback funnels both outcomes into finishStamp, which clears the flags,
 * broadcasts a ticket refresh that skips the cache, and then either dismisses or shows the error
 * with the form again. Call setProduct before showing, or the title is blank.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PaymentManager;
import api.callback.ResultCallback;
import api.model.PurchaseResult;
import api.product.Product;

import net.valdeza.turunjoukkoliikenne.pattern.PatternInputView;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

/**
 * The self-service stamp of a ticket whose link method is "finger": the user enters the code of
 * the vehicle's validator in the draw area, and SelfServiceAction sends it as the stamper. Keys
 * are held back while the stamp is sent; the ticket list reloads when it is done.
 */
public class DrawAreaController extends DialogFragment {
    private Product product;
    String stampAction = "stamp";
    PatternInputView inputView;
    private LinearLayout formView;
    private TextView messageView;
    /**
     * Reset to false by showDialog and by finishStamp.
     */
    boolean submitting = false;
    /**
     * Set by hideForm and cleared by finishStamp.
     */
    boolean consumeKeys = false;
    /**
     * Success passes null to finishStamp and failure passes the text from FormatUtils; that choice
     * decides between dismissing and showing the error.
     */
    final ResultCallback listener = new ResultCallback() {
        @Override
        public boolean onResult(PurchaseResult result) {
            finishStamp(null);
            return true;
        }

        @Override
        public boolean onError(PurchaseResult result) {
            finishStamp(FormatUtils.getErrorMessage(result, PaymentManager.getInstance().getContext()));
            return true;
        }
    };

    public void setStampAction(String stampAction) {
        this.stampAction = stampAction;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    Product getProduct() {
        return product;
    }

    public void showDialog(FragmentManager fm, String tag) {
        // An already attached dialog is not shown a second time.
        if (isAdded()) {
            return;
        }
        submitting = false;
        show(fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        LinearLayout root = new LinearLayout(requireActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 this gives 32.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(requireActivity());
        title.setText(product != null ? product.getName() : "");
        root.addView(title);
        messageView = new TextView(requireActivity());
        messageView.setVisibility(View.GONE);
        root.addView(messageView);
        formView = new LinearLayout(requireActivity());
        formView.setOrientation(LinearLayout.VERTICAL);
        inputView = new PatternInputView(requireActivity());
        // SelfServiceAction is handed this controller.
        inputView.setListener(new SelfServiceAction(this));
        formView.addView(inputView);
        root.addView(formView);
        dialog.setContentView(root);
        dialog.setOnKeyListener(new BlockBackKeyListener(this));
        return dialog;
    }

    /**
     * The form is hidden and keys are held back until the stamp's answer has arrived.
     */
    void hideForm() {
        consumeKeys = true;
        // formView is null until onCreateDialog has run.
        if (formView != null) {
            formView.setVisibility(View.GONE);
        }
    }

    private void finishStamp(String error) {
        submitting = false;
        consumeKeys = false;
        // The refresh is sent after both success and failure, so the list reloads either way; its
        // context comes from PaymentManager, not from this fragment.
        Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
        intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "force_skip_cache");
        LocalBroadcastManager.getInstance(PaymentManager.getInstance().getContext()).sendBroadcast(intent);
        if (error == null) {
            // Dismisses only while attached; allowing state loss lets the dismiss happen after the
            // activity has saved its state.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        } else if (messageView != null) {
            messageView.setText(error);
            messageView.setVisibility(View.VISIBLE);
            // The form reappears under the error, so the code can be entered again.
            formView.setVisibility(View.VISIBLE);
        }
    }
}
