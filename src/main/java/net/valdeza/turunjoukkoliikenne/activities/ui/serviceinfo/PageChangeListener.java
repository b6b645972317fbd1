package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.viewpager.widget.ViewPager;

/**
 * A tab that becomes the selected page refreshes its list, so the own-subjects tab shows
 * selections changed meanwhile.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ServiceInfoFragment2 fragment;

    PageChangeListener(ServiceInfoFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < fragment.pages.size()) {
            ((BaseServiceFragment) fragment.pages.get(position)).refreshAdapter();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
