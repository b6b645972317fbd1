/*
 * Hosts one settings fragment in a single-container layout: VirtualUserSettingsFragment when a
 * virtual login exists, otherwise SettingsFragment, handed the launching intent's extras. A
 * ReloadUserReceiver listens for local RELOAD_USER broadcasts from onCreate to onDestroy, and any
 * configuration change recreates the activity.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.purchase.VirtualConsumerManager;
import app.util.LocationFinder;

import net.valdeza.turunjoukkoliikenne.fragments.SettingsFragment;
import net.valdeza.turunjoukkoliikenne.fragments.VirtualUserSettingsFragment;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Created with the activity and held so the same instance can be unregistered in onDestroy.
     */
    private BroadcastReceiver reloadReceiver = new ReloadUserReceiver(this);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate() rebuilds the activity, running attachBaseContext and its LocaleHelper
        // wrapping again under the new configuration.
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);
        AppHelpers.setStatusBarColor(this, R.color.statusBarColor);

        // Add reload receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_USER"));

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores the existing one, which a new replace would throw away.
        if (savedInstanceState == null) {
            Fragment fragment;
            if(VirtualConsumerManager.getInstance().hasVirtualLogin()){
                fragment =  new VirtualUserSettingsFragment();
                Bundle arguments = new Bundle();
                fragment.setArguments(arguments);
            }
            else {
                fragment =  new SettingsFragment();
                Bundle arguments = new Bundle();
                fragment.setArguments(arguments);
            }

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // The tag lets the fragment be looked up later by name.
            ft.replace(R.id.container, fragment, "NativeSettingsFragment");
            ft.commit();

            // Replaces the empty Bundle set above with the intent's extras; commit() only
            // schedules the transaction, so the fragment is not yet attached when its arguments
            // change.
            fragment.setArguments(getIntent().getExtras());

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }


    @Override
    protected void onDestroy() {

        // Remove reload receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location lookups resume each time the settings screen becomes visible.
        LocationFinder.getInstance().resume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
