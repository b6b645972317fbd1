/*
 * Shows service alerts as tabs in a ViewPager built in code. The tab list comes from the
 * SERVICE_INFO_TABS config; ids 0, 1 and 2 each map to a page fragment that gets its category
 * selections and categoryCallback. ServiceInfoPagerAdapter reads the pages list and pageCount kept
 * here. Alerts arrive as a JSON string through ServiceInfoViewModel's LiveData, and
 * showServiceInfo passes the parsed object to each page. While no data are present, a 10-second
 * TimeoutRunnable waits on the main thread; the observer cancels it after handling a payload, and
 * onPauseView cancels it too.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import api.client.ApiClient;
import net.valdeza.turunjoukkoliikenne.activities.ui.ActivityRefreshCallback;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseTicketFragment;
import net.valdeza.turunjoukkoliikenne.config.AppConfig;
import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.valdeza.turunjoukkoliikenne.utils.HttpRequestTask;
import net.payiq.tickets.R;

import org.json.JSONObject;

public class ServiceInfoFragment2 extends BaseTicketFragment {

    /**
     * Created in onCreateView; showServiceInfo returns early while it is null.
     */
    private ServiceInfoPagerAdapter pagerAdapter = null;
    private CustomViewPager viewPager = null;
    View noServiceView;
    TextView loadingText;
    Button retryButton;
    ProgressBar progressBar;
    /**
     * Page fragments in tab order. The pager adapter returns them by position and reports
     * pageCount as its size, so both must change together.
     */
    List pages = new ArrayList();
    int pageCount = 0;
    ServiceInfoViewModel viewModel = null;
    /**
     * Created on first use and reused afterwards, so removeCallbacks can find the same instance to
     * cancel.
     */
    Runnable timeoutRunnable;
    private boolean hasBeenVisible = false;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Recreates one page fragment per entry of SERVICE_INFO_TABS, in config order, then refreshes
     * the pager. Tab 0 gets the selections stored in ApiClient under srvInfoSelections, or an
     * empty list if none are stored. Tab 1 gets the fixed alert categories and tab 2 the news and
     * other categories. Every page gets categoryCallback as its listener. Example: the list [1, 2]
     * gives two pages, alerts then news.
     */
    private void rebuildPages()
    {
        this.pages.clear();
        for (Integer which : (ArrayList<Integer>) AppConfig.getInstance().getList("SERVICE_INFO_TABS")) {
            BaseServiceFragment serviceFragment = null;
            switch (which) {
                case 0:
                    UserChoiceFragment userChoiceFragment = new UserChoiceFragment();
                    serviceFragment = userChoiceFragment;
                    userChoiceFragment.setListener(categoryCallback);
                    ArrayList<String> list = new ArrayList<>();
                    List results = new ArrayList<>();
                    Object stored = ApiClient.getInstance().getValue("srvInfoSelections");
                    if(stored != null) {
                        // The stored value is taken as a List and its items are copied into a new
                        // list sized to fit, so the page does not share the stored list.
                        results = (List) stored;
                        list = new ArrayList<>(results.size());
                    }
                    list.addAll(results);
                    userChoiceFragment.setSelections(list);
                    break;
                case 1:
                    ServiceAlertsFragment alertsFragment = new ServiceAlertsFragment();
                    serviceFragment = alertsFragment;
                    alertsFragment.setListener(categoryCallback);
                    ArrayList<String> p = new ArrayList<>();
                    p.add("CATEGORY_EMERGENCY");
                    p.add("CATEGORY_GLOBAL");
                    p.add("CATEGORY_CANCELLATION");
                    p.add("CATEGORY_CANCELLATIONS");
                    p.add("CATEGORY_ANNOUNCEMENT");
                    alertsFragment.setSelections(p);
                    break;
                case 2:
                    ServiceInfoFragment newsFragment = new ServiceInfoFragment();
                    serviceFragment = newsFragment;
                    newsFragment.setListener(categoryCallback);
                    ArrayList<String> p2 = new ArrayList<>();
                    p2.add("CATEGORY_NEWS");
                    p2.add("CATEGORY_OTHER");
                    newsFragment.setSelections(p2);
                    break;
                default:
                    // continue skips the add below, so an unknown id adds no null page.
                    continue;
            }
            this.pages.add(serviceFragment);
        }
        // The count is set before notifyDataSetChanged because the pager reads getCount during
        // that refresh.
        pageCount = pages.size();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the 10000 ms timeout. Later calls cancel any pending timeout and post it again.
     */
    final void getTimeoutRunnable()
    {
        if(timeoutRunnable == null) {
            timeoutRunnable = new TimeoutRunnable(this);
        }
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000);
    }

    /**
     * Delivers one alerts object to every page. Null or empty input, or a missing pager setup, is
     * ignored, and the pages are built on the first data. Each page then gets onAlertsLoaded
     * followed by refreshAdapter. An exception from any page is logged and ends the loop, so the
     * pages after it keep their old data.
     */
    private void showServiceInfo(JSONObject info)
    {
        if (info == null || info.length() <= 0) {
            return;
        }
        if (pages == null || pagerAdapter == null) {
            return;
        }
        if (pages.size() == 0) {
            // Data has arrived, so the empty-state view is hidden before the tabs are built.
            noServiceView.setVisibility(View.GONE);
            // Populate pages.
            rebuildPages();
        }
        try {
            for (int index = 0; index < pages.size(); ++index) {
                // The adapter returns the same instances held in pages.
                BaseServiceFragment frag = (BaseServiceFragment) pagerAdapter.getItem(index);
                frag.onAlertsLoaded(info);
                frag.refreshAdapter();
                pagerAdapter.notifyDataSetChanged();
            }
        } catch ( Exception e) {
            Log.e("ServiceInfoFragment", "", e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout in its loading look, creates the pager, links it to the tabs and
        // starts observing the view model. If the view model already holds alerts, they are shown
        // at once. Otherwise the empty view stays visible and the 10-second timeout starts.
        View rootView = inflater.inflate(R.layout.fragment_service_info, container, false);
        noServiceView = rootView.findViewById(R.id.noService);
        noServiceView.setVisibility(View.GONE);
        loadingText = (TextView) rootView.findViewById(R.id.textView);
        loadingText.setText(R.string.app_loading);
        retryButton = (Button) rootView.findViewById(R.id.button);
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new RetryClickListener(this));

        LinearLayout container2 = rootView.findViewById(R.id.container);
        // The container is emptied and a fresh pager is created on each call. The generated id is
        // needed because FragmentPagerAdapter adds pages into the pager by its id.
        container2.removeAllViews();
        viewPager = new CustomViewPager(getActivity(), null) ;
        viewPager.setId(View.generateViewId());
        container2.addView(viewPager);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        pagerAdapter = new ServiceInfoPagerAdapter(this, getChildFragmentManager(), 1);
        // The pager saves no state through its parent; pages come from rebuildPages instead of a
        // restored hierarchy.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setPagingEnabled(true);
        // Three offscreen pages on each side means that, with the three known tab ids, switching
        // tabs destroys no page.
        viewPager.setOffscreenPageLimit(3);
        // The list is emptied and the count zeroed, so the new pager starts with no pages until
        // rebuildPages runs.
        viewPager.setAdapter(pagerAdapter);        pages.clear();
        pageCount = 0;
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        TabLayout tabs = rootView.findViewById(R.id.pageTabs);
        tabs.setupWithViewPager(viewPager);

        viewModel = (ServiceInfoViewModel) new ViewModelProvider(getActivity()).get(ServiceInfoViewModel.class);
        // Each new alert string is parsed as a JSON object. A non-empty one resets the widgets to
        // their loading look and is passed to showServiceInfo. After a null or parsed payload the
        // pending timeout is cancelled; a parse error is only logged, and the timeout stays
        // pending.
        viewModel.getAlertText().observe(getViewLifecycleOwner(),(List) -> {
            String json = (String) List;
            try {
                if (json != null) {
                    JSONObject jsonList = new JSONObject(json);
                    if (jsonList.length() > 0) {
                        noServiceView.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadingText.setText(R.string.app_loading);
                        showServiceInfo(jsonList);
                    }
                }

                if (handler != null && timeoutRunnable != null) {
                    handler.removeCallbacks(timeoutRunnable);
                }
            } catch (Exception e) {
                Log.e("ServiceInfoFragment", "", e);
            }
        });
        HttpRequestTask.installResponseCache(getActivity());

        if (viewModel.getAlerts() != null) {
            // Building the pages first means showServiceInfo finds them present and does not build
            // them a second time.
            rebuildPages();
            showServiceInfo(viewModel.getAlerts());
        }
        else {
            loadingText.setText(R.string.app_loading);
            retryButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            noServiceView.setVisibility(View.VISIBLE);
            getTimeoutRunnable();
        }

        return rootView;
    }

    /**
     * Given to every page as its listener; onPauseView detaches it from them.
     */
    private ServiceInfoCallback categoryCallback = new FragmentCallback (this);
    private ActivityRefreshCallback parentCallback;

    public void setParentCallback(ActivityRefreshCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public void onPauseView() {
        if(handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        for(Object p : pages) {
            BaseServiceFragment base = (BaseServiceFragment) p;
            if(base != null) {
                base.setListener(null);
            }
        }
        pages.clear();
        parentCallback = null;
        viewPager.removeAllViews();
    }

    @Override
    public void setLoading(boolean isLoading) {
        if(isLoading) {
            if (!hasBeenVisible) {
                hasBeenVisible = true;
            }
            if(viewModel == null) {
                return;
            }
            viewModel.refresh(true);
            if(viewModel.getAlerts() == null) {
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.app_loading);
                noServiceView.setVisibility(View.VISIBLE);
                getTimeoutRunnable();
            }
            showServiceInfo(viewModel.getAlerts());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onPauseView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onPauseView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


}
