/*
 * Handles the cancel button on the payment wait screen. It hides the web content behind the
 * progress layout and asks the processing activity's view model to show the cancel confirmation.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.view.View;

class CancelPaymentClickListener
    implements android.view.View.OnClickListener
{

    final PaymentTimeoutFragment fragment;

    CancelPaymentClickListener(PaymentTimeoutFragment paymenttimeoutfragment)
    {
        fragment = paymenttimeoutfragment;
    }

    @Override
    public void onClick(View view)
    {
        if(fragment.cancelListener != null)
        {
            // Throws ClassCastException unless the listener is a TimeoutCancelListener.
            TimeoutCancelListener listener = (TimeoutCancelListener)fragment.cancelListener;
            listener.activity.showProgress();
            listener.activity.viewModel.showCancelConfirmation(listener.activity.getString(net.payiq.tickets.R.string.cancel_purchase_message));
        }
    }
}
