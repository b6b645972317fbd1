/*
 * Hosts a single feedback screen and chooses it from the intent extras. With a missing or empty
 * "ext_url" it shows CustomerFeedbackFragment, given the "id" extra. Otherwise it shows
 * WebNavigationFragment, pointed at that URL. The fragment tag records which one was chosen, and
 * onStart uses that tag to mark the web fragment active.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.valdeza.turunjoukkoliikenne.fragments.CustomerFeedbackFragment;
import net.valdeza.turunjoukkoliikenne.fragments.WebNavigationFragment;
import net.valdeza.turunjoukkoliikenne.utils.LocaleHelper;
import net.payiq.tickets.R;

public class CustomerFeedbackActivity extends AppCompatActivity {
    /**
     * The empty defaults mean an intent without extras leads to the in-app form with an empty id.
     */
    private String id = "";
    private String extUrl = "";
    /**
     * "appFeedback" is kept for the form. onCreate switches it to "urlFeedback" only for the web
     * case.
     */
    private String fragmentTag = "appFeedback";
    private Fragment fragment = null;

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_container);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.id = extras.getString("id", "");
            this.extUrl = extras.getString("ext_url", "");
        }
        if (this.extUrl.isEmpty()) {
            this.fragment = new CustomerFeedbackFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("id", this.id);
            this.fragment.setArguments(bundle2);
        } else {
            this.fragmentTag = "urlFeedback";
            this.fragment = new WebNavigationFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putString("target_url", this.extUrl);
            this.fragment.setArguments(bundle3);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, so a recreated activity puts a new fragment in the
        // container.
        transaction.replace(R.id.container, this.fragment, this.fragmentTag);
        transaction.commit();
    }

    @Override // android.content.ContextWrapper, android.content.Context
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStart() {
        super.onStart();
        String tag;
        Fragment currentFragment = this.fragment;
        // The cast below relies on "urlFeedback" being given only to the WebNavigationFragment in
        // onCreate. A null fragment, a missing tag or any other tag returns early.
        if (currentFragment == null || (tag = currentFragment.getTag()) == null || !tag.equals("urlFeedback")) {
            return;
        }
        ((WebNavigationFragment) this.fragment).setActive(true);
    }
}
