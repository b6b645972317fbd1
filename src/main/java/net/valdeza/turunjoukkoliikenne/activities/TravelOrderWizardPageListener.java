package net.valdeza.turunjoukkoliikenne.activities;

import androidx.viewpager.widget.n;

/**
 * Only d acts: it gives the selected page the current origin and destination, then updates the
 * title.
 */
class TravelOrderWizardPageListener implements n {
    final TravelOrderWizardActivity activity;

    TravelOrderWizardPageListener( TravelOrderWizardActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void a(int i, float v, int i1) {

    }

    @Override
    public void c(int i) {

    }

    @Override
    public void d(int i) {
        // pass the current addresses to the newly selected page
        final androidx.fragment.app.n f = (androidx.fragment.app.n) activity.fragments.get ( i );
        if ( f instanceof AddressSelectionListener ) {
            ( (AddressSelectionListener) f ).setAddresses(activity.originAddress, activity.destinationAddress);
        }
        // The pager adapter's title for the page is shown in titleView.
        final String title = activity.pagerAdapter.d ( i ).toString();
        activity.titleView.setText(title);
    }
}
