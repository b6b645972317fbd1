package net.valdeza.turunjoukkoliikenne.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of CustomerMultiFeedbackActivity: its fragments list (the form, then the web page),
 * pageCount pages. The tabs read the form's description and the web page's ext_description.
 */
final class FeedbackPagerAdapter extends FragmentPagerAdapter {
    final CustomerMultiFeedbackActivity activity;

    FeedbackPagerAdapter(CustomerMultiFeedbackActivity activity, FragmentManager fm, int behavior) {
        super(fm, behavior);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) activity.fragments.get(position);
    }

    @Override
    public int getCount() {
        return activity.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? activity.description : activity.extDescription;
    }
}
