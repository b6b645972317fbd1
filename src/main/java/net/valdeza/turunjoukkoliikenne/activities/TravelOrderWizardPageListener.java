package net.valdeza.turunjoukkoliikenne.activities;

import androidx.viewpager.widget.ViewPager;

/**
 * Only onPageSelected acts: it gives the selected page the current origin and destination, then updates the
 * title.
 */
class TravelOrderWizardPageListener implements ViewPager.OnPageChangeListener {
    final TravelOrderWizardActivity activity;

    TravelOrderWizardPageListener( TravelOrderWizardActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // pass the current addresses to the newly selected page
        final androidx.fragment.app.Fragment f = (androidx.fragment.app.Fragment) activity.fragments.get ( i );
        if ( f instanceof AddressSelectionListener ) {
            ( (AddressSelectionListener) f ).setAddresses(activity.originAddress, activity.destinationAddress);
        }
        // The pager adapter's title for the page is shown in titleView.
        final String title = activity.adapter.getPageTitle ( i ).toString();
        activity.titleView.setText(title);
    }
}
