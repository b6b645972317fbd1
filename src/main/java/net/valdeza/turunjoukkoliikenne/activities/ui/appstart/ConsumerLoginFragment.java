/*
 * Runs the login step of app startup from the activity-scoped AppStartViewModel. It watches the
 * shared start step, picks a numeric state from the consumer type and virtual flag, and then
 * either posts a navigation code or starts a virtual-consumer login. Views are bound in
 * onCreateView, and viewCreated keeps refreshState, showNoNetworkState and resumeStartup away from
 * views that are not bound yet or are gone after onDestroy. The static resumeStartup and showError
 * act on an instance they are given, so any class holding a reference can finish the step or show
 * an error. onCreateView and refreshState dereference viewModel, which only onAttach assigns.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;
import api.purchase.ErrorCallback;
import api.purchase.VirtualConsumerManager;

import net.valdeza.turunjoukkoliikenne.AppInitializer;
import net.payiq.tickets.R;

public class ConsumerLoginFragment extends BaseStartupFragment {
    /**
     * Chosen by refreshState: 2 when no login is required, 3 when a login is required or a virtual
     * user exists, and 4 when set by resumeStartup; dispatchState acts on it.
     */
    private int state = 0;
    /**
     * Read from PaymentManager in refreshState and passed to the virtual-consumer login in state
     * 3.
     */
    private String userId = "";
    private TextView loadingText = null;
    private ImageView logo = null;
    /**
     * True only when the virtual flag is Boolean.TRUE, so a null flag counts as false; in state 4
     * it picks between the two navigation codes.
     */
    private boolean hasUser = false;
    /**
     * Its onComplete is passed as a method reference to the login that state 3 starts.
     */
    private final ErrorCallback stateListener = new VirtualConsumerResponseHandler(this);
    private ProgressBar progressBar;
    private Button retryButton;
    private boolean viewCreated = false;
    /**
     * Keeps its previous value when the consumer type is null.
     */
    boolean loginRequired = false;
    AppStartViewModel viewModel;

    private FrameLayout errorView = null;
    private TextView errorDesc = null;
    private Button errorOkButton = null;

    public ConsumerLoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null){
            // Scoped to the activity, so every startup fragment of that activity gets the same
            // AppStartViewModel instance.
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_login, container, false);
        retryButton = (Button) view.findViewById(R.id.noNetworkRetryButton);
        retryButton.setOnClickListener(v->onRetryClicked(v));

        errorView = (FrameLayout) view.findViewById(R.id.error_view);
        errorDesc = (TextView) view.findViewById(R.id.errorDesc);
        // The error panel starts hidden and only showError reveals it.
        errorView.setVisibility(View.GONE);
        errorOkButton = (Button) view.findViewById(R.id.errorOkButton);
        // Dismissing the error posts navigation code 7, the same code dispatchState uses for
        // unknown states.
        errorOkButton.setOnClickListener(v->requestLoginRetry());

        loadingText = (TextView) view.findViewById(R.id.loadingText);
        logo = (ImageView) view.findViewById(R.id.logo);
        loadingText.setText(R.string.app_loading_login);
        progressBar = (ProgressBar) view.findViewById(R.id.appstartingProgressBar);
        viewCreated = true;

        // The observer is tied to the view lifecycle. All startup fragments watch the same step,
        // so the tag check lets only the fragment the view model marks as current react.
        viewModel.getStartStep().observe(getViewLifecycleOwner(), st -> {
            if (!viewModel.getCurrentFragment().equals(getTag())){
                return;
            }
            // Step 1 shows the no-network screen; any other value reruns refreshState with a UI
            // refresh.
            if (((Integer) st).intValue() == 1) {
                showNoNetworkState();
            } else {
                refreshState(true);
            }
        });
        return view;
    }

    @Override
    public void refreshState(boolean refreshUi) {
        if (refreshUi && viewCreated) {
            // Consent is cleared on every refresh; onDismissed sets it back only when the fragment
            // is dismissed during step 1.
            viewModel.getConsentGiven().setValue(false);
            // A null start step makes the unboxing throw, and the empty catch swallows it, so the
            // widgets keep their visibility and the dispatch below still runs.
            try {
                // start step 1: no network connection
                if (((Integer) viewModel.getStartStep().getValue()).intValue() == 1){
                    showNoNetworkState();
                    return;
                }else{
                    // Any other step hides every widget before the state is dispatched.
                    errorView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    logo.setVisibility(View.GONE);
                }
            } catch (Exception e) {}
            Integer cType = viewModel.getConsumerType().getValue();
            if (cType != null){
                loginRequired = cType.intValue() == 1;
            }
            state = loginRequired ? 3 : 2;
            hasUser = viewModel.getVirtualFlag().getValue() == Boolean.TRUE;
            if (hasUser){
                state = 3;
            }
            // Read before the dispatch because state 3 passes it to the login.
            userId =  PaymentManager.getInstance().getUserId();
            dispatchState(state);
        }
    }

    /**
     * Shows the no-network text with the logo and retry button and hides the spinner; does nothing
     * until the views are bound.
     */
    final void showNoNetworkState(){
        if (!viewCreated){
            return;
        }
        String desc = getResources().getString(R.string.startup_no_network_no_user_msg);
        loadingText.setText(desc);
        loadingText.setVisibility(View.VISIBLE);
        logo.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private synchronized void requestLoginRetry(){
        viewModel.getNavigation().setValue(7);
    }

    /**
     * Shows the spinner, clears consent, then stops the view model session.
     */
    private void onRetryClicked(View adapter) {
        showLoadingState();
        viewModel.getConsentGiven().setValue(false);
        if (viewModel != null) viewModel.stopSession();
    }

    /**
     * Maps a state to an action. 2 resets the consumer type to 0 and posts navigation 8. 4 posts
     * 10 when there is no user, or applies the consumer's language and posts -2 when there is one.
     * 3 shows the spinner and starts the virtual-consumer login with userId. Any other value posts
     * 7.
     */
    private void dispatchState(int st){
        switch (st){
            case 2:
                viewModel.getConsumerType().setValue(0);
                viewModel.getNavigation().setValue(8);
                break;
            case 4:
                if (!hasUser) {
                    viewModel.getNavigation().setValue(10);
                }else {
                    AppInitializer.applyLanguageIfChanged(getContext(), PaymentManager.getInstance().getConsumer().getLanguage());
                    viewModel.getNavigation().setValue(-2);
                }
                break;
            case 3:
                showLoadingState();
                VirtualConsumerManager.getInstance().login(stateListener::onComplete, userId);
                break;
            default:
                viewModel.getNavigation().setValue(7);
                break;
        }
    }

    /**
     * Forces state 4 and dispatches it; ignored once the views are gone.
     */
    static void resumeStartup(ConsumerLoginFragment fr){
        if (fr.viewCreated) {
            fr.state = 4;
            fr.dispatchState(4);
        }
    }

    /**
     * Replaces every other widget with the error panel and its text. It has no viewCreated guard,
     * so the views must already be bound.
     */
    static void showError(ConsumerLoginFragment fr, String errorDescription){
        fr.retryButton.setVisibility(View.GONE);
        fr.loadingText.setVisibility(View.GONE);
        fr.progressBar.setVisibility(View.GONE);
        fr.logo.setVisibility(View.GONE);
        fr.errorView.setVisibility(View.VISIBLE);
        fr.errorDesc.setText(errorDescription);
    }

    private void showLoadingState() {
        logo.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        loadingText.setText(R.string.app_loading_login);
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Marks consent as given only when dismissed during step 1; a null step throws into the empty
     * catch and changes nothing.
     */
    @Override
    public void onDismissed(){
        try {
            if (((Integer) viewModel.getStartStep().getValue()).intValue() == 1){
                viewModel.getConsentGiven().setValue(true);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, refreshState, showNoNetworkState and resumeStartup do nothing.
        viewCreated = false;
    }

    @Override
    public void onPause(){
        Log.e("VirtualConsumerFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume(){
        Log.e("VirtualConsumerFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

}
