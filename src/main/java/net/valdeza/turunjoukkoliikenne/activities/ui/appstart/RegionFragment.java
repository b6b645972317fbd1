/*
 * Shows the region picker at startup, or when changing region later. It first loads the current
 * configuration's properties from assets; if more than one region config exists, it lists all of
 * them with the consumer's region moved to the top. Tapping the current region dismisses the
 * screen, while any other region rewrites PaymentManager's credentials, region and config file,
 * then either reloads with a progress dialog or navigates on. regionChanging, taken from the view
 * model in refreshState, picks between those two paths and shows the change warning.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;
import api.client.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.adapters.RegionListAdapter;
import net.valdeza.turunjoukkoliikenne.dialogs.ProgressDialog;
import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;
import net.payiq.tickets.R;

public class RegionFragment extends BaseStartupFragment {

    private ListView m_listRegions = null;
    /**
     * Holds just the current config until the multi-region branch replaces it; item positions
     * index this list, so it must match the adapter's list.
     */
    private ArrayList<Properties> m_alRegions = new ArrayList<>();
    private RelativeLayout regionSelectorView;
    private View loadingView;
    /**
     * Set only in refreshState(true) from the view model's loading flag; read when the view is
     * built (warning) and when a region is tapped (reload or plain navigation).
     */
    private boolean regionChanging = false;
    private AppStartViewModel viewModel = null;
    private DialogFragment progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_region_selector, container, false);
        loadingView = view.findViewById(R.id.appstarting);
        loadingView.setVisibility(View.GONE);
        regionSelectorView = view.findViewById(R.id.regionSelectorView);
        regionSelectorView.setVisibility(View.VISIBLE);
        TextView loadingText = view.findViewById(R.id.loadingText);
        loadingText.setText(R.string.app_loading);
        m_listRegions = view.findViewById(R.id.region_list);
        TextView changeWarning = view.findViewById(R.id.region_change_warning);
        if (!regionChanging)
            changeWarning.setVisibility(View.GONE);
        // A missing config name or asset is logged and the list may stay empty; the screen still
        // inflates.
        try {
            String filename = PaymentManager.getInstance().getSettingsStore().getConfigFileName();
            Context context = getContext();
            if (context != null) {
                AssetManager assetManager = context.getAssets();
                // The stored config name is used as a file name with ".properties" appended.
                Properties props = AssetPropertyReader.getInstance().loadProperties(assetManager, filename + ".properties");
                if (props != null)
                    m_alRegions.add(props);
            }
        } catch (Exception e) {
            Log.e("RegionSelectionFragment", "onCreate ", e);
        }

        // With one or no region configs the ListView gets no adapter, so there is nothing to pick.
        if (AssetPropertyReader.getInstance().getRegionConfigs().size() > 1) {
            String consumerRegion = PaymentManager.getInstance().getConsumerRegion();
            Properties consumerRegionConfig = AssetPropertyReader.getInstance().findConfigForRegion(consumerRegion);
            final String shopRegionConfig = PaymentManager.getInstance().getShopRegion();
            final Properties shopRegionProps = AssetPropertyReader.getInstance().findConfigForRegion(shopRegionConfig);
            m_alRegions = new ArrayList<>();
            m_alRegions.addAll(AssetPropertyReader.getInstance().getRegionConfigs());
            final Properties always;
            always = consumerRegionConfig;
            // Swap configs to display correct first
            for (int i = 0; i < m_alRegions.size(); ++i) {
                Properties p = m_alRegions.get(i);
                if (p.equals(always)) {
                    Collections.swap(m_alRegions, i, 0);
                    break;
                }
            }
            RegionListAdapter adapter = new RegionListAdapter(getContext(), m_alRegions, shopRegionProps, always);
            m_listRegions.setAdapter(adapter);
            m_listRegions.setOnItemClickListener((parent, view1, position, id) -> {
                Properties selected = m_alRegions.get(position);
                // Picking the already active consumer region changes no settings and just runs the
                // dismiss logic.
                if (selected == always) {
                    onDismissed();
                } else {
                    String new_region = selected.getProperty("region");
                    AssetPropertyReader.getInstance().logProperties(selected);
                    String new_api_url = selected.getProperty("api_url");
                    String new_shop_id = selected.getProperty("shop_id");
                    String new_shop_pw = selected.getProperty("shop_password");
                    String filename = selected.getProperty("filename");
                    // The client is reset first, then credentials, region and config file name are
                    // replaced on PaymentManager with values read from the chosen entry's
                    // properties.
                    ApiClient.getInstance().reset();
                    PaymentManager.getInstance().setShopCredentials(new_api_url, new_shop_id, new_shop_pw);
                    PaymentManager.getInstance().setRegion(new_region);
                    PaymentManager.getInstance().setConfigFileName(filename);
                    // During a region change the app reloads behind a progress dialog and then
                    // posts navigation value -1; the callback returns false. At first start it
                    // only posts navigation value 3, without reloading.
                    if (regionChanging)
                    {
                        showProgress();
                        PaymentManager.getInstance().reload(() -> {
                            dismissProgress();
                            viewModel.getNavigation().setValue(-1);
                            return false;
                        });
                    } else
                        viewModel.getNavigation().setValue(3);
                }
            });
        }
        return view;
    }

    /**
     * Safe to call with no dialog open; clearing the field lets showProgress open a new one.
     */
    private void dismissProgress () {
        DialogFragment dialog = progressDialog;
        if (dialog != null)
            dialog.dismiss();
        progressDialog = null;
    }

    /**
     * Opens at most one progress dialog and does nothing when the fragment has no activity.
     */
    private void showProgress () {
        if (progressDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null)
                progressDialog = ProgressDialog.show(activity.getSupportFragmentManager());
        }
    }

    @Override
    public void refreshState(boolean screenReturn) {
        // On return to this screen consent is reset to false and the loading flag decides whether
        // a pick counts as a region change.
        if (screenReturn && viewModel != null) {
            viewModel.getConsentGiven().setValue(false);
            regionChanging = viewModel.isLoading();
        }
    }

    @Override
    public void onDismissed() {
        // Consent is set only when the view model holds no fragment tag; otherwise dismissing
        // changes nothing.
        if (!viewModel.hasFragmentTag())
            viewModel.getConsentGiven().setValue(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null)
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
