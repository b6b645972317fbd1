/*
 * Collects an email address and asks the payment manager to send a password reset for it. onCreate
 * builds an email-then-required validator chain, pre-fills the field from intent extras and wires
 * the OK and cancel buttons to listener classes that hold this activity. requestPasswordReset
 * validates the field, swaps the form for a progress bar and loading text, and hands the request
 * to a result callback; showMessage is the static hook that then shows a final message and turns
 * the cancel button into a single OK button. With the goto_login extra, the email field is locked
 * and the OK button is relabelled for logging in again.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.NetworkPolicy;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.validation.EmailValidator;
import net.valdeza.turunjoukkoliikenne.validation.RequiredFieldValidator;
import net.valdeza.turunjoukkoliikenne.validation.ValidatorChain;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class LostPasswordActivity extends AppCompatActivity
{
	private TextInputLayout emailInput;
	private TextView descriptionText;
	private Button okButton;
	private ValidatorChain validator;
	private String email = "";
	Button cancelButton;
	ProgressBar progressBar = null;
	private TextView messageText;
	Boolean gotoLogin = false;


	String submittedEmail = "";

	public void requestPasswordReset()
	{
		// Nothing on screen changes here when validation fails or the layout has no EditText.
		if (validator.validate(emailInput) && emailInput.getEditText() != null)
		{
			String email = emailInput.getEditText().getText().toString();
			progressBar.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			emailInput.setVisibility(View.GONE);
			descriptionText.setVisibility(View.GONE);

			String message = getResources().getString(R.string.app_loading);
			messageText.setText(message);
			messageText.setVisibility(View.VISIBLE);

			// Kept in a field so the submitted address stays available after the input is hidden.
			submittedEmail = email;
			// A new callback object is made for each request and only its onResult method is
			// passed on; the last argument is null.
			PaymentManager.getInstance().resetPassword(new LostPasswordResultCallback(this)::onResult, email,  null );
		}

	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleHelper.wrapContext(newBase));
	}


	/**
	 * RESULT_CANCELED is set before going back so the caller sees a cancellation.
	 */
	public void cancelAndGoBack()
	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}




	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_lost_password );
		AppHelpers.setStatusBarColor( this, R.color.statusBarColor );

		validator = new ValidatorChain();
		validator.addValidator( new EmailValidator( getResources().getString( R.string.text_validator_invalid_email ) ) );
		validator.addValidator( new RequiredFieldValidator( getResources().getString( R.string.text_validator_field_empty ) ));
		emailInput = (TextInputLayout) findViewById(R.id.edEmailInput);

		ErrorDialogHelper.setupWindow(  this  );
		ErrorDialogHelper.loadBackgroundImage(
			this,
			(ImageView)findViewById( R.id.appStartBackgroundImage ),
			"background_login",
			NetworkPolicy.OFFLINE
		);

		progressBar = (ProgressBar) findViewById(R.id.lostPwProgressBar);
		progressBar.setVisibility(View.GONE);

		descriptionText = (TextView) findViewById(R.id.lostPasswordDesc);

		messageText = (TextView) findViewById(R.id.messageText);
		messageText.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new LostPasswordCancelListener( this )  );

		okButton = (Button) findViewById(R.id.buttonOk);
		okButton.setOnClickListener( new LostPasswordOkListener( this )  );

		// Try to load email-address
		try
		{
			// A missing extras bundle throws here and is swallowed, leaving email empty and
			// gotoLogin false.
			email = getIntent().getExtras().getString( "email", "" );
			gotoLogin  = getIntent().getExtras().getBoolean( "goto_login", false );
		} catch (Exception ignored)
		{
		}

		// Pre-filling also runs when email is empty, which simply leaves the field blank.
		if ( emailInput.getEditText() != null )
			emailInput.getEditText().setText(email  );
		if ( gotoLogin )
		{
			okButton.setText( R.string.relogin );
			emailInput.setEnabled( false );
		}

	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Static and reading private fields directly so other classes in the package can end the flow;
	 * the progress bar's visibility is left unchanged.
	 */
	static void showMessage( LostPasswordActivity activity, String message)
	{
		activity.messageText.setText( message );
		activity.messageText.setVisibility(View.VISIBLE);
		// After a result, the cancel button is the only way out and is relabelled OK.
		activity.cancelButton.setText( R.string.dlg_common_button_ok );
		activity.cancelButton.setVisibility(View.VISIBLE);
		activity.okButton.setVisibility(View.GONE);
		activity.emailInput.setVisibility(View.GONE);
		activity.descriptionText.setVisibility(View.GONE);
	}
}
