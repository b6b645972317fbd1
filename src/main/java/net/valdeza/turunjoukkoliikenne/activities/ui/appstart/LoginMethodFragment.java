/*
 * Shows the start screen's choice between login, registration and purchase without registration,
 * plus a region row when more than one region config exists. Each control only posts an integer to
 * the shared AppStartViewModel's navigation value. refreshState(true), once onCreateView has set
 * viewReady, relabels the purchase button for a virtual login that has tickets, shows or hides the
 * region row, and starts PaymentManager initialization if it has not run yet. onDismissed marks
 * consent as given, the flag that LoginFragment.refreshState clears.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;

import java.util.ArrayList;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.utils.FormatUtils;
import net.valdeza.turunjoukkoliikenne.utils.AssetPropertyReader;
import net.payiq.tickets.R;

public class LoginMethodFragment extends BaseStartupFragment {

    /**
     * Set at the end of onCreateView and cleared in onDestroy, so refreshState only touches views
     * that exist.
     */
    private boolean viewReady = false;
    private TextView regionText;
    /**
     * Filled near the end of onCreateView from PaymentManager's region file name; refreshState
     * uses it to look up the country name.
     */
    private String regionFileName = "";


    private AppStartViewModel viewModel;
    private LinearLayout regionLayout;
    private Button purchaseButton;

    /**
     * The click handlers each post a single navigation value (9, 13, 12 and 14) and, being
     * synchronized on the fragment, run one at a time.
     */
    private synchronized void onRegistrationClicked(View view) {
        viewModel.getNavigation().setValue( 9 );
    }

    private synchronized void onLoginClicked(View view) {
        viewModel.getNavigation().setValue(13);
    }
    private synchronized void onRegionClicked(View view) {
        viewModel.getNavigation().setValue(12);
    }

    private synchronized void onPurchaseClicked(View view) {
        viewModel.getNavigation().setValue(14);
    }



    @Override
    public void refreshState(boolean isVisible) {
        if ( isVisible == true ){
            if ( !viewReady ){
                return;
            }
            PaymentManager pm = PaymentManager.getInstance();
            // Only when the account has tickets and a virtual login exists is the purchase button
            // relabelled as show-tickets and tinted green; no code here switches it back.
            if ( pm.getAccount().hasTickets() && VirtualConsumerManager.getInstance().hasVirtualLogin() ) {
                String str = getResources().getString(R.string.show_tickets);
                purchaseButton.setText(str);
                int color = ContextCompat.getColor(getActivity(), R.color.green);
                // setBackgroundTintList is available from API level 21, so older devices keep the
                // default button background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int[][] states = {{android.R.attr.state_enabled}};
                    int[] colors = {color};
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    purchaseButton.setBackgroundTintList(colorStateList);
                }
            }

            ArrayList<Properties> configs = AssetPropertyReader.getInstance().getRegionConfigs();
            if ( configs.size() > 1 ) {
                regionLayout.setVisibility(View.VISIBLE);
                // An empty file name leaves the region text that onCreateView set.
                if ( !regionFileName.isEmpty() ){
                    String accountCountryId = PaymentManager.getInstance().getAccountCountryId();
                    String countryName = AssetPropertyReader.getInstance()
                            .getCountryName(getContext(), regionFileName, accountCountryId);
                    regionText.setText(countryName);
                }
            }
            else {
                regionLayout.setVisibility(View.GONE);
            }

            // While PaymentManager reports that it is not initialized, each visible refresh starts
            // the location finder and an initialize call whose callback only releases the result.
            if ( PaymentManager.getInstance().isInitialized() == false ){
                AppHelpers.startLocationFinder( getContext() );
                PaymentManager.getInstance().initialize(result -> {
                    result.release();
                    return true;
                });
            }
        }
    }

    @Override
    public void onDismissed() {
        if ( viewModel != null ) {
            viewModel.getConsentGiven().setValue(true);
        }
    }

    /**
     * Uses the same activity scope as LoginFragment, so the consent flag set in onDismissed is the
     * one LoginFragment clears.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if ( activity != null ) {
            // Create view-model
            ViewModelProvider provider = new ViewModelProvider( activity );
            viewModel = provider.get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_login_method, container, false);

        Button loginButton = view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(LoginMethodFragment.this::onLoginClicked);

        TextView info = view.findViewById(R.id.infoTextView);
        info.setVisibility(View.GONE);


        Button registrationButton = view.findViewById(R.id.registrationButton);
        registrationButton.setOnClickListener(LoginMethodFragment.this::onRegistrationClicked);

        purchaseButton = view.findViewById(R.id.purchaseWithoutRegButton);
        purchaseButton.setOnClickListener(LoginMethodFragment.this::onPurchaseClicked);


        regionLayout = view.findViewById(R.id.regionLayout);
        regionText = view.findViewById(R.id.txtRegion);
        // On first creation regionFileName is still "" here; it is set further down, and
        // refreshState replaces this text with the country name.
        regionText.setText(regionFileName);

        LinearLayout helpButton = view.findViewById(R.id.help_button);
        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(view1 -> {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("HELP_TOPIC", "login");
                startActivity(intent);
            });
        }

        regionLayout.setOnClickListener(this::onRegionClicked);

        Context context = getContext();
        if ( context != null  ) {
            FormatUtils.tintDrawables(loginButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(registrationButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
            FormatUtils.tintDrawables(purchaseButton.getCompoundDrawablesRelative(),
                    ContextCompat.getColor(context, R.color.app_button_icon_color));
        }


        purchaseButton.setVisibility(View.VISIBLE);

        // A null or empty name keeps the previous value, which is "" on a fresh instance.
        String regionName = PaymentManager.getInstance().getRegionFileName();
        if ( regionName != null ) {
            if (regionName.length() > 0) {
                regionFileName = regionName;
            }
        }
        String url = getResources().getString(R.string.web_page_error);


        // Set last so that refreshState never sees half-assigned view fields.
        viewReady = true;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewReady = false;
    }

    @Override
    public void onPause() {
        super.onPause();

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
}
