/*
 * Feeds the registration ViewPager from RegistrationActivity's fragments map. The page count is
 * the map size, and each position is matched against the page indexes the activity assigned. Every
 * page shows the same title, the current value of the view model's title LiveData.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Map;

public class RegistrationPagerAdapter extends FragmentPagerAdapter {

    final RegistrationActivity activity;

    RegistrationPagerAdapter(RegistrationActivity activity, FragmentManager manager, int behavior) {
        super(manager, behavior);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) activity.viewModel.getTitle().getValue();
    }

    @Override
    public Fragment getItem(int position) {
        // Linear scan over the map. A position with no matching page gets a new blank Fragment
        // rather than null.
        for(Map.Entry<String, BaseRegistrationFragment> iterator : activity.fragments.entrySet()) {
            BaseRegistrationFragment fragment = iterator.getValue();

            if (fragment.getPageIndex() == position) {
                return fragment;
            }
        }

        return new Fragment();
    }
}
