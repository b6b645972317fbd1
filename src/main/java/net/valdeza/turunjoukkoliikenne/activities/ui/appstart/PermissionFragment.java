/*
 * Runs the startup welcome and location-permission screen, whose single continue button drives a
 * small state machine in proceed. welcomeMode comes from the view model's app step at attach time,
 * locationGranted follows the fallback step through a view-bound observer, and awaitingInput and
 * busy decide what a tap or a screen return does. showState switches the view among four layouts,
 * and the actual permission request goes through AppHelpers.requestPermissions with the view
 * model's login status list. Because the view model is activity-wide, changes made here to the app
 * step and navigation are shared with the other startup fragments.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;

import java.util.List;

import net.payiq.tickets.R;

public class PermissionFragment extends BaseStartupFragment {

    private String headerText;
    private String welcomeText;
    /**
     * Captured once in onAttach; it chooses the welcome texts in onCreateView and the icon shown
     * when location is granted.
     */
    private boolean welcomeMode = false;
    /**
     * While true the continue button is hidden after inflation, and proceed and
     * refreshPermissionState post navigation value 6 or request permissions instead of advancing.
     */
    boolean awaitingInput = true;
    /**
     * Set when proceed starts a permission request; nothing in this class resets it, so later
     * proceed and refreshPermissionState calls return at once.
     */
    boolean busy = false;
    /**
     * Mirrors the view model's fallback step through the observer set in onCreateView; it stays
     * false until that observer first fires.
     */
    private boolean locationGranted = false;
    AppStartViewModel viewModel;
    private Button continueButton;
    private ImageView typeIcon;
    TextView permissionText;
    private TextView permissionHeader;

    private ImageView locationOnIcon;
    private ImageView locationOffIcon;
    private LinearLayout locationPermissionLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
        // Comparing with Boolean.TRUE makes a null app step count as false.
        welcomeMode = viewModel.getAppStep().getValue() == Boolean.TRUE;
        if (welcomeMode)
            awaitingInput = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Synchronized so two quick taps cannot both pass the busy check. Example in welcome mode with
     * location granted: first tap sees app step true, clears it and shows state 0; second tap sees
     * it false, sets busy, shows state 1 with the button disabled, and requests permissions if the
     * fallback step is true.
     */
    private synchronized void proceed ()
    {
        if (busy)
            return;

        if (awaitingInput)
        {
            viewModel.getNavigation().setValue(6);
        } else
        {
            boolean registrationStep = viewModel.getAppStep().getValue() == Boolean.TRUE;
            if (registrationStep)
            {
                // The app step is cleared so the next tap takes the permission-request branch
                // below.
                awaitingInput = false;
                viewModel.getAppStep().setValue(false);
                if (locationGranted) {
                    showState(0);
                } else
                    viewModel.getNavigation().setValue(6);
            } else {
                busy = true;
                showState(1);
                boolean fallbackMode = viewModel.getFallbackStep().getValue() == Boolean.TRUE;
                if (fallbackMode) {
                    viewModel.getAppStep().setValue(false);
                    List loginStatus = (List) viewModel.getLoginStatus().getValue();
                    if (loginStatus != null && getActivity() != null) {
                        AppHelpers.requestPermissions(getActivity(), loginStatus);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_permissions, container, false);
        typeIcon = view.findViewById(R.id.type);
        typeIcon.setVisibility(View.VISIBLE);
        locationPermissionLayout = view.findViewById(R.id.locationPermissionLayout);
        locationPermissionLayout.setVisibility(View.GONE);
        locationOnIcon = view.findViewById(R.id.locationOnIcon);
        locationOnIcon.setVisibility(View.GONE);

        locationOffIcon = view.findViewById(R.id.locationOffIcon);
        locationOffIcon.setVisibility(View.GONE);
        permissionText = view.findViewById(R.id.permissionText);
        permissionHeader = view.findViewById(R.id.permissionHeader);
        continueButton = view.findViewById(R.id.continueButton);
        continueButton.setText(R.string.loan_btn_ok);
        continueButton.setOnClickListener(v -> proceed());
        continueButton.setEnabled(true);
        welcomeText = getResources().getString(R.string.permissions_location);
        headerText = getResources().getString(R.string.permissions_header_location);

        // Only on a fresh creation: after recreation from saved state the callback is not
        // registered again and the texts are not reset.
        if (savedInstanceState == null) {

            PaymentManager.getInstance().setPermissionCallback(new PermissionCallback(this));

            if (welcomeMode) {
                String appName = getResources().getString(R.string.app_name);
                String headerText = getResources().getString(R.string.permissions_welcome_header);
                // Puts the app name into the header template's {appName} placeholder.
                headerText = headerText.replace("{appName}", appName);
                String welcomeText = getResources().getString(R.string.permissions_welcome_text);
                permissionText.setText(welcomeText);
                permissionHeader.setText(headerText);

            } else {
                // Outside welcome mode the texts are set only when location is already granted;
                // otherwise the check below decides.
                awaitingInput = false;
                if (locationGranted) {
                    permissionText.setText(welcomeText);
                    permissionHeader.setText(headerText);
                }
            }
            // If no text ended up in the view, the screen goes back to waiting for input and the
            // continue button is hidden.
            if (permissionText.getText().length() <= 0)
                awaitingInput = true;
        }
        if (awaitingInput)
        {
            continueButton.setVisibility(View.GONE);
        }

        // The icon is set only in welcome mode with location granted; otherwise the layout's own
        // icon stays.
        if (locationGranted && !awaitingInput)
        {
            if (welcomeMode)
            {
                Context context = getContext();
                if (context != null) {
                    typeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_sentiment_very_satisfied));
                }
            }
            typeIcon.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {
            viewModel.getRegistrationStep().observe(getViewLifecycleOwner(), stateObserver);
            // Observers are bound to the view, so they are removed when the view is destroyed
            // and each new view registers a fresh pair.
            viewModel.getFallbackStep().observe(getViewLifecycleOwner(), fallbackMode -> locationGranted = fallbackMode == Boolean.TRUE);
        }
        return view;
    }

    /**
     * Created with the fragment, before any view exists, so onCreateView can register the same
     * observer for each new view.
     */
    Observer stateObserver = new PermissionStateObserver(this);

    /**
     * State 0 resets the texts and enables the button; 1 keeps the current text and disables it
     * while a request runs; 2 and 3 hide the text and show the on icon (tinted with the success
     * color) or the off icon. Any other value changes nothing.
     */
    final void showState(int state) {
        switch (state) {
            case 0: // location prompt, button enabled
                locationPermissionLayout.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.GONE);
                locationOnIcon.setVisibility(View.VISIBLE);
                locationOffIcon.setVisibility(View.GONE);
                permissionText.setVisibility(View.VISIBLE);
                permissionText.setText(welcomeText);
                permissionHeader.setText(headerText);
                continueButton.setText(R.string.registration_btn_next);
                continueButton.setEnabled(true);
                break;
            case 1: // location prompt, button disabled
                locationPermissionLayout.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.GONE);
                locationOnIcon.setVisibility(View.VISIBLE);
                locationOffIcon.setVisibility(View.GONE);
                permissionText.setVisibility(View.VISIBLE);
                continueButton.setText(R.string.registration_btn_next);
                continueButton.setEnabled(false);
                break;
            case 2: // showing on
                continueButton.setEnabled(true);
                continueButton.setText(R.string.button_continue);
                locationOnIcon.setVisibility(View.VISIBLE);
                locationOffIcon.setVisibility(View.GONE);
                Context context = getActivity();
                if (context != null) {
                    int successColor = ContextCompat.getColor(context, R.color.validation_success);
                    DrawableCompat.setTint(locationOnIcon.getDrawable(), successColor);
                }
                permissionText.setVisibility(View.GONE);
                break;
            case 3: // showing off
                continueButton.setEnabled(true);
                continueButton.setText(R.string.button_continue);
                locationOnIcon.setVisibility(View.GONE);
                locationOffIcon.setVisibility(View.VISIBLE);
                permissionText.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Acts only when the user returns to this screen; leaving it changes nothing here.
     */
    @Override
    public void refreshState(boolean screenReturn) {
        if (screenReturn)
            refreshPermissionState();
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Handles a return to the screen while still waiting for input: with the fallback step set, it
     * clears the app step and requests permissions, otherwise it posts navigation value 6. It does
     * nothing while busy or once input is no longer awaited.
     */
    public void refreshPermissionState ()
    {
        if (busy)
            return;
        if (awaitingInput)
        {
            boolean fallbackMode = viewModel.getFallbackStep().getValue() == Boolean.TRUE;
            if (fallbackMode) {
                viewModel.getAppStep().setValue(false);
                List loginStatus = (List) viewModel.getLoginStatus().getValue();
                if (loginStatus != null && getActivity() != null)
                    AppHelpers.requestPermissions(getActivity(), loginStatus);
            } else
                viewModel.getNavigation().setValue(6);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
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
