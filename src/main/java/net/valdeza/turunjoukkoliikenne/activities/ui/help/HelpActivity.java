/*
 * Shows a help page in a WebNavigationFragment placed in the single-fragment layout. The topic
 * from the HELP_TOPIC extra and the payment session token go into the fragment's arguments as a
 * "help" command, and onStart then marks the fragment active. The base context is passed through
 * LocaleHelper, so resources come from the wrapped context.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.help;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.fragments.WebNavigationFragment;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;

public class HelpActivity extends AppCompatActivity
{
    /**
     * Set only when onCreate builds a new fragment. After recreation from saved state it stays
     * null, so onStart does not call setActive.
     */
    private WebNavigationFragment helpFragment;

    private String helpTopic;
    public HelpActivity()
    {
        helpFragment = null;
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        helpTopic = getIntent().getStringExtra("HELP_TOPIC");
        if(helpTopic == null)
            helpTopic = "topic";
        setContentView(net.payiq.tickets.R.layout.activity_single_fragment);
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on a fresh start.
        if(bundle == null)
        {
            helpFragment = new WebNavigationFragment();
            Object obj = getSupportFragmentManager().beginTransaction();
            ((FragmentTransaction) (obj)).add(net.payiq.tickets.R.id.container, helpFragment);
            ((FragmentTransaction) (obj)).commit();
            obj = PaymentManager.getInstance().getSessionToken();
            Bundle bundle1 = new Bundle();
            bundle1.putString("command", "help");
            bundle1.putBoolean("set_user_login", false);
            // The parameters are the topic and the token joined by a slash. Without a HELP_TOPIC
            // extra this is "topic/" followed by the token.
            bundle1.putString("command_params", (new StringBuilder(String.valueOf(helpTopic))).append("/").append(((String) (obj))).toString());
            helpFragment.setArguments(bundle1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(helpFragment != null)
            helpFragment.setActive(true);
    }
}
