/*
 * Shows the accepted-validation dialog, using the layout that getLayoutId hands to
 * LayoutDialogFragment. It fills in the ticket name and the validity window from the arguments
 * that setStatusArguments stores. Those arguments need to be set before the dialog is created,
 * because onCreateDialog reads them only once. Times that are absent or not positive hide their
 * label and value. The values 5 and 1 for serverError each show their own message in the same text
 * view.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.payiq.tickets.R;

public class ValidationStatusDialogFragment extends LayoutDialogFragment
{
	@Override
	protected int getLayoutId()
	{
		return R.layout.dialog_validation_status_accept;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		TextView txtName = (TextView) dialog.findViewById(R.id.txtName);
		TextView txtValidFrom = (TextView) dialog.findViewById(R.id.txtValidFrom);
		TextView txtValidTo = (TextView) dialog.findViewById(R.id.txtValidTo);
		
		TextView lblValidFrom = (TextView) dialog.findViewById(R.id.validFromLabel);
		TextView lblValidTo = (TextView) dialog.findViewById(R.id.validToLabel);
				
		// Copies the window's current attributes, then widens only the width to fill the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window w = dialog.getWindow();
		if (w != null)
		{
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
		}
		
		
		Bundle args = getArguments();
		if (args != null) {
			String name = args.getString("ticketName");
			if (name != null) {
				txtName.setText(name);
			}
			
			// Missing keys read as -1, so a time that was never stored falls into the hide branch
			// below.
			long validFrom = args.getLong("validFrom", -1);
			long validTo = args.getLong("validTo", -1);
			
			if (validFrom > 0) {
				txtValidFrom.setText(FormatUtils.formatDateTimeFull(dialog.getContext(), validFrom));
			} else {
				lblValidFrom.setVisibility(View.GONE);
				txtValidFrom.setVisibility(View.GONE);
			}
			
			if (validTo > 0) {
				// The start time uses the full date-time format and the end time uses the short
				// one.
				txtValidTo.setText(FormatUtils.formatDateTimeShort(dialog.getContext(), validTo));
			} else {
				lblValidTo.setVisibility(View.GONE);
				txtValidTo.setVisibility(View.GONE);
			}

			int serverError = args.getInt("serverError", 0);
			if (serverError != 0) {
				// Only 5 and 1 change the view; any other non-zero value adds no message.
				if (serverError == 5) {
					TextView txt = (TextView) dialog.findViewById(R.id.txtNoCredentials);
					txt.setText(R.string.dialog_validation_accepted_no_login_text);
					txt.setVisibility(View.VISIBLE);
				}
				
				if (serverError == 1) {
					TextView txt = (TextView) dialog.findViewById(R.id.txtNoCredentials);
					txt.setText(R.string.dialog_validation_accepted_no_connection_text);
					txt.setVisibility(View.VISIBLE);
				}
			}
		}		

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Reuses the existing bundle if there is one. A time of zero or less isn't written, so any
	 * value already stored under that key stays in place.
	 */
	public void setStatusArguments(String ticketName, long validFrom, long validTo, int serverError)
	{
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString("ticketName", ticketName);
		if (validFrom > 0) {
			args.putLong("validFrom", validFrom);
		}			
		if (validTo > 0) {
			args.putLong("validTo", validTo);
		}
		args.putInt("serverError", serverError);
		setArguments(args);
	}
}
