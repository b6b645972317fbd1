/*
 * Explains why camera access is needed, asks for it, and reports the outcome to the caller through
 * the activity result. onCreate sets RESULT_CANCELED at once, fills the header and text views and
 * gives the continue button a listener holding this activity. requestCameraPermission routes the
 * request through the payment manager, and the system answer comes back in
 * onRequestPermissionsResult, which finishes with RESULT_OK only after a grant. A denial where no
 * rationale is due opens a confirm dialog whose listener takes over, leaving the screen open.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import api.AppInfo;
import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class PermissionsCameraActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{

	private String permissionHeaderText;
	private TextView permissionHeader;
	private TextView permissionText;
	private String permissionTitle;
	TextView toolbarTitle = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Synchronized on the activity, so overlapping calls run one at a time.
	 */
	public synchronized void requestCameraPermission()
	{
		PaymentManager.getInstance().requestPermission(  this, new PermissionRequestCallback( this, null ), Manifest.permission.CAMERA  );
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults
	)
	{
		// Request codes are mapped back to permission names through the shared AppInfo table, so
		// only codes registered there are recognised.
		String permission_bit = AppInfo.permissionsByRequestCode.get( requestCode );
		switch ( permission_bit )
		{
			case Manifest.permission.CAMERA:
				// An empty result array, as when the request is interrupted, leaves the screen
				// open with no change.
				if ( grantResults.length > 0  )
				{
					// When shouldShowRequestPermissionRationale returns true, the screen finishes straight away with the
					// RESULT_CANCELED set in onCreate.
					if ( !ActivityCompat.shouldShowRequestPermissionRationale(  this, permission_bit ) )
					{
						// Reached only when no rationale is due; a denial here shows a dialog
						// offering the settings route instead of finishing.
						if ( grantResults[0] == PackageManager.PERMISSION_DENIED )
						{
							DialogUtils.showConfirm(
								getSupportFragmentManager(),
								R.string.permissions_camera,
								R.string.camera_rights_required_scanning_message,
								R.string.dlg_common_button_ok,
								R.string.dlg_common_button_cancel,
								new PermissionSettingsDialogListener( this )
							);
							return;
						}
						// Any result other than granted also returns without finishing, keeping
						// the screen open.
						if ( grantResults[0] != PackageManager.PERMISSION_GRANTED )
							return;

						setResult( RESULT_OK );
					}
					// Finishing here keeps the RESULT_CANCELED from onCreate unless the grant
					// branch replaced it with RESULT_OK.
					finish();

				}
				break;


		}
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleHelper.wrapContext(newBase));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView( R.layout.fragment_camera_permission);
		AppHelpers.setStatusBarColor( this, R.color.statusBarColor );
		ActionBar ab = getSupportActionBar();
		if ( ab != null )
		{
			ab.setDisplayShowTitleEnabled( false );
		}
		// Set first so any exit, back included, reports cancellation unless a grant later changes
		// it.
		setResult(RESULT_CANCELED);
		ImageView imageView = findViewById(R.id.type);
		permissionText = findViewById(R.id.permissionText);
		permissionHeader = findViewById(R.id.permissionHeader);
		Button continueButton = findViewById(R.id.continueButton);
		try
		{
			getIntent().getExtras().getBoolean("extra_finish", false);
		} catch (Exception ignored)
		{
		}
			permissionTitle = getResources().getString( R.string.permissions_camera );
			permissionHeaderText = getResources().getString(R.string.permissions_header_camera);
			String appName = getResources().getString(R.string.app_name);
			String newCatWelcome = getResources().getString( R.string.permissions_welcome_header ).replace( "{appName}", appName);
			String catDescription = getResources().getString( R.string.permissions_welcome_text );


		permissionText.setText(permissionTitle);
		permissionHeader.setText(permissionHeaderText);

		toolbarTitle = findViewById( R.id.toolbar_title);
		// findViewById returns null when the layout has no toolbar title, hence the check.
		if ( toolbarTitle != null )
		{

			toolbarTitle.setVisibility(View.VISIBLE );
			toolbarTitle.setText(R.string.app_name );
		}

		continueButton.setOnClickListener( new CameraContinueClickListener( this, continueButton ) );
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}


}
