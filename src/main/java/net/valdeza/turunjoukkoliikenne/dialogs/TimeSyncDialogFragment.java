/*
 * Shows a dialog built from time_sync_dialog that the user can't cancel, with OK and Cancel
 * buttons. showTimeSyncDialog adds the fragment through a transaction and stores the click
 * listener in a static field, which every instance shares. dismiss() called while the fragment
 * isn't resumed only sets pendingClose, and onResume then performs the dismissal.
 */
package net.valdeza.turunjoukkoliikenne.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import net.payiq.tickets.R;

public class TimeSyncDialogFragment extends DialogFragment
{
	/**
	 * Static, so each call to showTimeSyncDialog replaces the listener for any dialog already
	 * showing.
	 */
	static DialogInterface.OnClickListener listener;
	private boolean pendingClose = false;

	public static androidx.fragment.app.DialogFragment showTimeSyncDialog(
			androidx.fragment.app.FragmentManager mgr,
			DialogInterface.OnClickListener listener)
	{
		TimeSyncDialogFragment dlg = new TimeSyncDialogFragment();
		androidx.fragment.app.FragmentTransaction tx = mgr.beginTransaction();
		tx.add(dlg, "TimeSyncDialog");
		// Allowing state loss lets the dialog be added even after the host has saved its state,
		// instead of throwing.
		tx.commitAllowingStateLoss();
		TimeSyncDialogFragment.listener = listener;
		return dlg;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity(),R.style.AppCompatDialogStyle);

        // If the window calls throw, the error is ignored and the dialog is still built without
        // those settings.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        
		dialog.setOnKeyListener(new TimeSyncKeyListener(this));
		dialog.setContentView(R.layout.time_sync_dialog);
		
		Button button = dialog.findViewById(R.id.buttonOk);
		button.setOnClickListener(new PositiveClickListener(this, dialog));
        
		button = dialog.findViewById(R.id.buttonCancel);
		button.setOnClickListener(new NegativeClickListener(this, dialog));

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Back presses and outside touches don't close the dialog, so it closes only through its
		// buttons, its key listener or dismiss().
		setCancelable(false);
	}

	@Override
	public void dismiss()
	{
		// A dismissal that arrives while paused is deferred rather than run against a fragment
		// that isn't resumed.
		if (! this.isResumed())
		{
			this.pendingClose = true;
		}
		else 
		{
			super.dismiss();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// pendingClose stays set once raised, so dismiss() runs again on every later resume.
		if (pendingClose) {
			dismiss();
		}
	}
}
