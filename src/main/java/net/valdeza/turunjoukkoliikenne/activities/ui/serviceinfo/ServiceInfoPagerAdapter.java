package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.fragment.app.l0;
import androidx.fragment.app.n;
import androidx.fragment.app.q0;

import net.valdeza.turunjoukkoliikenne.config.AppConfig;
import net.payiq.tickets.R;

/**
 * Adapter with no page list of its own: the count and the pages come from the ServiceInfoFragment2
 * passed in.
 */
public class ServiceInfoPagerAdapter extends q0 {

    final ServiceInfoFragment2 fragment;
    public ServiceInfoPagerAdapter(ServiceInfoFragment2 fragment, l0 fm, int type) {
        super(fm, type);
        this.fragment = fragment;
    }

    @Override
    public int c() {
        return fragment.pageCount;
    }

    @Override
    public CharSequence d(int position) {
        // Takes the tab code at this position from the SERVICE_INFO_TABS config list: 0 own, 1
        // traffic announcements, 2 news. Any other code gives null.
        int category = (Integer) AppConfig.getInstance().getList("SERVICE_INFO_TABS").get(position);
        switch (category) {
            case 0: return fragment.getString(R.string.alerts_own);
            case 1: return fragment.getString(R.string.alerts_traffic_announcements);
            case 2: return fragment.getString(R.string.alerts_news);
            default: return null;
        }
    }

    @Override
    public n l(int position) {
        return (n) fragment.pages.get(position);
    }

}
