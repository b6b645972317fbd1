/*
 * Reacts when the registration pager settles on a page. It looks in the activity's fragments map
 * for the page whose index matches the selected position. If that page is the RegisteringFragment,
 * it starts a login attempt and turns pagingEnabled off, so Back is ignored while the attempt
 * runs; any other page turns paging back on.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import androidx.viewpager.widget.ViewPager;

import java.util.Map;

/**
 * Only onPageSelected acts; onPageScrolled and onPageScrollStateChanged are left empty.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    final RegistrationActivity activity;

    PageChangeListener(RegistrationActivity activity) {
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

        // Every page index is unique, so at most one entry matches. If no entry matches,
        // pagingEnabled keeps its previous value.
        for(Map.Entry<String, BaseRegistrationFragment> iterator : activity.fragments.entrySet()) {
            BaseRegistrationFragment fragment = iterator.getValue();
            if (fragment.getPageIndex() == i) {
                if (fragment instanceof RegisteringFragment) {
                    ((RegisteringFragment) fragment).startRetry();
                    activity.pagingEnabled = false;
                }
                else {
                    activity.pagingEnabled = true;
                }
            }
        }

    }
};
