/*
 * Displays the wait screen shown while another app handles the payment. The screen has a title and
 * a cancel button wired to CancelPaymentClickListener, which reads cancelListener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PaymentTimeoutFragment extends androidx.fragment.app.Fragment
{

    private String title;
    /**
     * Package-private so CancelPaymentClickListener can read it; while it is null, the cancel
     * button does nothing.
     */
    CancelCallback cancelListener;

    public PaymentTimeoutFragment()
    {
        title = "";
        cancelListener = null;
    }

    public PaymentTimeoutFragment(String s)
    {
        title = "";
        cancelListener = null;
        title = s;
    }

    public void setCancelListener(CancelCallback cancelcallback)
    {
        cancelListener = cancelcallback;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(getArguments() != null)
        {
            getArguments().getLong("timeout");
            // A title passed to the constructor takes precedence. The "title" argument is used
            // only when none was given, and it defaults to empty.
            if(title.isEmpty())
                title = getArguments().getString("title", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(net.payiq.tickets.R.layout.fragment_cancel_payment_timeout, viewgroup, false);
        TextView textview = view.findViewById(net.payiq.tickets.R.id.timeouttitle);
        // An empty title leaves whatever text the layout defines.
        if(!title.isEmpty())
            textview.setText(title);
        ((Button)view.findViewById(net.payiq.tickets.R.id.cancelButton)).setOnClickListener(new CancelPaymentClickListener(this));
        return view;
    }
}
