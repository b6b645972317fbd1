/*
 * Reacts to page selection in CustomerMultiFeedbackActivity's pager. It reads the activity's
 * fragments list directly with the pager position as index, so that list's order must match the
 * pages. The scroll callbacks are deliberately empty, and nothing happens for positions other than
 * 1.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import net.valdeza.turunjoukkoliikenne.fragments.WebNavigationFragment;

/**
 * Only onPageSelected acts: reaching position 1 marks that page as shown and hides the keyboard.
 */
class CustomerMultiFeedbackPageListener implements ViewPager.OnPageChangeListener {
    final CustomerMultiFeedbackActivity activity;
    CustomerMultiFeedbackPageListener( CustomerMultiFeedbackActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled ( int position, float positionOffset, int positionOffsetPixels ) {

    }

    @Override
    public void onPageSelected ( int position ) {
        if (position == 1) {
            // The size check rules out only a null or empty list. Index 1 must still exist and
            // hold a WebNavigationFragment for the get and the cast to succeed.
            if (activity.fragments != null && activity.fragments.size() > 0) {
                final WebNavigationFragment fragment = (WebNavigationFragment) activity.fragments.get(position);
                fragment.setActive(true);
                final Activity host = activity;
                // Runs after setActive, so the fragment is activated even when hiding the keyboard
                // throws.
                try {
                    ((InputMethodManager) host.getSystemService("input_method"))
                            .hideSoftInputFromWindow(host.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    // keyboard could not be hidden, e.g. no focused view
                }
            }
        }
    }
}
