/*
 * Runs the phone number add or change flow as a state machine driven by PhoneActivationViewModel.
 * onCreate obtains the view model, observes its status LiveData and picks the success message, and
 * each status change calls handleState, which swaps between the phone entry and code entry
 * fragments and shows or clears a shared progress dialog. Fragments are created lazily and cached
 * by tag in the fragments map, so revisiting a step reuses the same instance. The activity returns
 * RESULT_OK only after the success alert is acknowledged.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation.PhoneActivationFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation.PhoneActivationViewModel;
import net.valdeza.turunjoukkoliikenne.activities.ui.phoneactivation.PhoneChangeFragment;
import net.valdeza.turunjoukkoliikenne.dialogs.AlertDialogs;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.payiq.tickets.R;

public class PhoneChangeActivity extends AppCompatActivity
{
	private PhoneActivationViewModel viewModel;
	private String tag = "PhoneChangeActivity";
	private String currentFragmentTag = "fragmentNone";
	/**
	 * Keyed by "fragmentPhoneChange" or "fragmentEnterCode"; entries are never removed while the
	 * activity lives.
	 */
	private final HashMap fragments = new HashMap<String, Fragment>();
	private DialogFragment loadingDialog;
	private int messageResId;

	private void showFragment(String p_fragmentSelector)
	{
		// Example: with currentFragmentTag "fragmentEnterCode", a status of 3 following 2 asks for
		// the same tag and skips the transaction, so the code fragment is not reloaded; the
		// initial "fragmentNone" lets the first request through.
		if (!p_fragmentSelector.isEmpty() && !currentFragmentTag.equals( p_fragmentSelector ))
		{
			Fragment selectedFragment = (Fragment ) fragments.get( p_fragmentSelector );
			if (null == selectedFragment)
			{
				if (!p_fragmentSelector.isEmpty())
				{
					if (p_fragmentSelector.equals("fragmentPhoneChange"))
					{
						selectedFragment = new PhoneChangeFragment();
						( (PhoneChangeFragment)selectedFragment )
							.setListener( p_phone_number -> viewModel.sendPhoneNumber( p_phone_number ) );
						fragments.put("fragmentPhoneChange", selectedFragment);
					}
					else if (p_fragmentSelector.equals("fragmentEnterCode"))
					{
						selectedFragment = new PhoneActivationFragment();
						selectedFragment.setArguments(new Bundle());
						fragments.put("fragmentEnterCode", selectedFragment);
					}
				}
			}
			try
			{
				FragmentTransaction        transaction          = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left );
				transaction.replace( R.id.container, selectedFragment, null );
				transaction.setPrimaryNavigationFragment( selectedFragment );
				transaction.setMaxLifecycle( selectedFragment, Lifecycle.State.RESUMED );
				transaction.commit();
			}
			catch (Exception e)
			{
				Log.e(tag, "Exception, could not activate fragment", e);
			}
			// The tag is updated even when the transaction threw, so the same selector is not
			// retried on the next status.
			currentFragmentTag = p_fragmentSelector;
		}
		else
		{
			Log.e(tag, "fragmentSelector: fragmentBundle null!" );
		}
	}

	public void handleState()
	{
		// Reads the current LiveData value rather than an observer argument; null, as before any
		// value is posted, does nothing.
		Integer state = (Integer) viewModel.getStatusLiveData().getValue();

		if (state==null){
			return;}

		switch (state)
		{
			case 1:
				showFragment("fragmentPhoneChange");
				dismissLoadingDialog();
				break;
			case 2:
			case 3:
				showFragment("fragmentEnterCode");
				dismissLoadingDialog();
				break;
			case 4:
				// Repeated status 4 keeps a single progress dialog instead of stacking several.
				if (loadingDialog == null)
				{
					FragmentManager fm = getSupportFragmentManager();
					if (fm != null)
					{
						loadingDialog = ProgressDialog.show(fm);
					}
				}
				break;

			case 5:
				dismissLoadingDialog();
				// Closing the alert by any button sets RESULT_OK and finishes.
				AlertDialogs.show(getSupportFragmentManager(), messageResId, 0, (dialog, which) -> {
					setResult(RESULT_OK);
					finish();
				});
				break;

			case -2:
				dismissLoadingDialog();
				// Activation failure closes the screen with the RESULT_CANCELED set in onCreate.
				AlertDialogs.show(getSupportFragmentManager(), 0, R.string.registration_dlg_activation_error_message, (dialog, which) -> finish());
				break;

			case -1:
				dismissLoadingDialog();
				break;
		}
	}


	private void dismissLoadingDialog()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Runs after super so any progress dialog still showing is cleared when leaving.
		dismissLoadingDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		viewModel = new ViewModelProvider( this )
			.get( PhoneActivationViewModel.class);

		setContentView( R.layout.phone_change_activity );

		//Get livedata object and set the observer
		viewModel.getStatusLiveData()
			.observe( this, state -> handleState() );

		messageResId = R.string.phone_number_changed;
		// Example: an empty stored phone number switches the success message from
		// phone_number_changed to phone_added.
		if ( PaymentManager.getInstance().getSettingsStore().getUser().getPhoneNumber().isEmpty() )
		{
			messageResId = R.string.phone_added;
		}

		setResult( RESULT_CANCELED );
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

}
