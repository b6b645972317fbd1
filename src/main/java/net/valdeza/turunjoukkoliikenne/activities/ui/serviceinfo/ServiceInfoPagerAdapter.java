/*
 * Pager adapter whose pages, count and titles all come from ServiceInfoFragment2. The count is its
 * pageCount, and each item is the fragment at that index of its pages list. Each title maps the
 * tab id at the same position of the SERVICE_INFO_TABS config: 0 own alerts, 1 traffic
 * announcements, 2 news; any other id gets a null title.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import net.valdeza.turunjoukkoliikenne.config.AppConfig;
import net.payiq.tickets.R;

public class ServiceInfoPagerAdapter extends FragmentPagerAdapter {

    final ServiceInfoFragment2 fragment;
    public ServiceInfoPagerAdapter(ServiceInfoFragment2 fragment, FragmentManager fm, int type) {
        super(fm, type);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int category = (Integer) AppConfig.getInstance().getList("SERVICE_INFO_TABS").get(position);
        switch (category) {
            case 0: return fragment.getString(R.string.alerts_own);
            case 1: return fragment.getString(R.string.alerts_traffic_announcements);
            case 2: return fragment.getString(R.string.alerts_news);
            default: return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the existing instance rather than creating one; FragmentPagerAdapter calls this
        // only when no fragment for the position is already attached.
        return (Fragment) fragment.pages.get(position);
    }

}
