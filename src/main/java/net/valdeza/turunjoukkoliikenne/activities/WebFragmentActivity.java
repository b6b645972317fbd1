/*
 * Hosts a single web page fragment on the single-fragment layout with the action bar title hidden.
 * The "url" extra is handed to the fragment under the key "target_url".
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.valdeza.turunjoukkoliikenne.fragments.WebExternalPageFragment;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

/**
 * Hosts a WebExternalPageFragment for the URL passed in the "url" extra.
 */
public class WebFragmentActivity extends AppCompatActivity
{
    /**
     * Read once in onCreate from the launching intent.
     */
    private String url;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();

        url = getIntent().getStringExtra("url");

        if (supportActionBar != null)
        {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        setContentView(R.layout.activity_single_fragment);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment and its arguments, so adding again would stack a second
        // copy.
        if(savedInstanceState == null)
        {
            Fragment webViewFragment = new WebExternalPageFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.container , webViewFragment);
            transaction.commit();

            Bundle args = new Bundle();

            args.putString("target_url", url);

            webViewFragment.setArguments(args);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
}
