/*
 * Sets only the layout and status bar colour, so everything the wizard shows comes from the
 * activity_order_wizard layout.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;

import androidx.appcompat.app.AppCompatActivity;

import net.payiq.tickets.R;

/**
 * OrderWizardActivity hosts the ticket ordering wizard.
 */
public class OrderWizardActivity extends AppCompatActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_wizard);
		AppHelpers.setStatusBarColor( this, R.color.statusBarColor );
	}
}
