/*
 * Hosts a full-screen route map: it reads a "url" extra and hands it to a RouteMapFragment as its
 * "target_url" argument, inside the single-fragment layout with the app bar hidden.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.valdeza.turunjoukkoliikenne.fragments.RouteMapFragment;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class MapActivity extends AppCompatActivity
{

	private String url;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleHelper.wrapContext(newBase));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true without inflating anything shows an options menu with no items.
		return true;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		url = getIntent().getStringExtra("url");

		setContentView(R.layout.activity_single_fragment);
		AppHelpers.setStatusBarColor( this, R.color.statusBarColor );
		findViewById(R.id.appbar).setVisibility(View.GONE);
		// On recreation the fragment manager restores the existing fragment, so adding it only on
		// first creation avoids a duplicate map.
		if ( savedInstanceState == null )
		{
			Fragment mapFragment = new RouteMapFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add( R.id.container, mapFragment );
			fragmentTransaction.commit();
			// commit only schedules the transaction, so arguments set right after it are in place
			// before the fragment starts.
			Bundle args = new Bundle();
			args.putString("target_url", url);
			mapFragment.setArguments(args);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
}
