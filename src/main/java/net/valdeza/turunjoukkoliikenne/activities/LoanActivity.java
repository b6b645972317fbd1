/*
 * Shows a loan agreement document passed in by the launching intent and, on confirmation, asks the
 * payment settings store to refresh licenses for the given key. onCreate must run first because it
 * reads the license key and the document that the other methods rely on. The OK button starts
 * disabled and is handed to the agreement checkbox listener; pressing it shows a progress dialog
 * and starts the update, whose outcome arrives in onResult or onError. The activity returns
 * RESULT_OK only when the returned loan store holds a loan for the key; otherwise an error dialog
 * appears and the screen stays open.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import api.PaymentManager;
import api.callback.ResultCallback;
import sdk.api.core.model.ConsumerFile;
import api.model.LoanStore;
import api.model.PurchaseResult;

import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.ErrorDialogHelper;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class LoanActivity extends AppCompatActivity implements  ResultCallback
{

	private ConsumerFile consumerFile;

	private String licenseKey;

	private DialogFragment loadingDialog;

	@Override
	public boolean onResult ( PurchaseResult result )
	{
		// Dismissing first means the progress dialog from onOkClick never outlives the request,
		// whichever way it ends.
		if ( loadingDialog != null )
			loadingDialog.dismiss();
		loadingDialog = null;

		LoanStore loanStore = ( LoanStore ) result.getData();
		// A successful request is still treated as an error when the store has no loan for this
		// key.
		if ( !  result.isSuccess() || loanStore.getLoan( licenseKey  ) == null )
			return onError( result );

		setResult( RESULT_OK );

		finish();

		return true;
	}

	@Override
	public boolean onError ( PurchaseResult result )
	{
		if ( loadingDialog != null )
			loadingDialog.dismiss();
		loadingDialog = null;

		if ( ! ErrorDialogHelper.handleError( getSupportFragmentManager(), this, result ) )
		{
			DialogUtils.showMessage( getSupportFragmentManager(), R.string.loan_dlg_error_title, R.string.loan_dlg_error_message );
		}
		return true;
	}

	public void onOkClick( View view )
	{
		// Repeated taps reuse the existing progress dialog instead of stacking another one.
		if ( loadingDialog == null )
		{
			loadingDialog = ProgressDialog.show( getSupportFragmentManager() );
		}

		HashMap<String, String> additionalInfo = new HashMap<String, String>( 1 );
		// The single entry maps the license key to a "{timestamp}" placeholder string; the map is
		// sized for that one entry.
		additionalInfo.put(  licenseKey, "{timestamp}" );

		PaymentManager.getInstance().getSettingsStore().updateLicenses( new LoanResultCallback( this ), additionalInfo, "force_skip_cache" );

	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleHelper.wrapContext(newBase));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onCancelClick( null );
	}

	public void onCancelClick( View view )
	{
		setResult( RESULT_CANCELED );
		finish();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_loan );
		AppHelpers.setStatusBarColor( this, R.color.statusBarColor );

		final View button = findViewById(R.id.btnOk);
		button.setEnabled(false);
		CheckBox cbAgree = (CheckBox) findViewById(R.id.cbAgree);
		LinearLayout agreeLayout = (LinearLayout) findViewById(R.id.agreeLayout);
		cbAgree.setOnCheckedChangeListener(new AgreeCheckedChangeListener( this, button ));
		agreeLayout.setOnClickListener( new AgreeClickListener( this, cbAgree ));

		// getExtras is not null-checked, so the launcher must supply both the "LicenseKey" and
		// "ConsumerFile" extras.
		licenseKey = getIntent().getExtras().getString(  "LicenseKey" );

		consumerFile = (ConsumerFile)getIntent().getExtras().getSerializable( "ConsumerFile");
		// Load loan content into web-view
		WebView webView = (WebView) findViewById(R.id.webView);
		// A transparent WebView background lets the app_back_color resource show behind the page.
		webView.setBackgroundColor(0x00000000);
		webView.setBackgroundResource(R.color.app_back_color);

		byte [] loanContent = consumerFile.getContent();
		// The bytes are decoded with the platform default charset, and a null body loads an empty
		// page with the file's MIME type.
		webView.loadDataWithBaseURL("", loanContent != null ? new String(loanContent) : "", consumerFile.getMimeType(), "UTF-8", "");
	}
}
