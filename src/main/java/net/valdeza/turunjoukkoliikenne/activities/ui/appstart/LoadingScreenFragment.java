/*
 * Shows the startup loading screen and reacts to the shared start step. With no network it may
 * navigate on when the stored consumer has cards, and otherwise shows an error or offers a retry.
 * Step -1 shows the last error or navigates on, and step 2 retries auto-login. It inflates the
 * same layout as the consumer login screen and keeps the whole loading layout hidden until a show
 * method reveals it. refreshState(true) resets the pending event and starts auto-login, and
 * viewCreated keeps the entry points away from views that are not bound yet or are gone after
 * onDestroy.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;
import api.purchase.VirtualConsumerManager;

import net.valdeza.turunjoukkoliikenne.AppInitializer;
import net.payiq.tickets.R;

public class LoadingScreenFragment extends BaseStartupFragment {
    private ProgressBar progressBar = null;
    private TextView loadingText = null;
    private AppStartViewModel viewModel;
    private Button retryButton;
    private boolean viewCreated = false;
    private FrameLayout errorView = null;
    private TextView errorDesc = null;
    private Button errorOkButton = null;
    private LinearLayout loadingScreenLayout;

    public LoadingScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Ignored before the views exist; otherwise it shows the spinner and stops the view model
     * session.
     */
    public void onRetryClicked(View adapter) {
        if (!viewCreated) {
            return;
        }
        showLoadingState();
        if (viewModel != null) viewModel.stopSession();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_login, container, false);
        AppHelpers.setStatusBarColor(getActivity(), R.color.statusBarColor);
        loadingScreenLayout = (LinearLayout)view.findViewById(R.id.loadingScreenLayout);
        errorView = (FrameLayout) view.findViewById(R.id.error_view);
        errorDesc = (TextView) view.findViewById(R.id.errorDesc);
        errorOkButton = view.findViewById(R.id.errorOkButton);
        // The error OK button takes the requestLogin path, the same one used when dismissed during
        // step 1.
        errorOkButton.setOnClickListener(v->requestLogin());

        retryButton = view.findViewById(R.id.noNetworkRetryButton);
        retryButton.setOnClickListener(this::onRetryClicked);

        loadingText = view.findViewById(R.id.loadingText);
        loadingText.setText(R.string.app_loading_login);
        progressBar = view.findViewById(R.id.appstartingProgressBar);
        viewCreated = true;

        // Starts hidden; every show method calls showLoadingScreen to reveal it.
        loadingScreenLayout.setVisibility(View.GONE);

        // Watches the shared start step through the view lifecycle. Only the fragment marked
        // current reacts, and a null step is ignored.
        viewModel.getStartStep().observe(getViewLifecycleOwner(), value -> {
            Integer integer = value;
            String state = "VM state "+integer;
            if (!viewModel.getCurrentFragment().equals(getTag())){
                return;
            }

            if (integer == null){
                return;
            }
            switch (integer){
                case 1:
                    // no network connection
                    if (VirtualConsumerManager.getInstance().hasVirtualLogin()){
                        showNoNetworkError();
                        return;
                    }
                    String consumerId = PaymentManager.getInstance().getConsumer().getConsumerId();
                    String vmConsumerInfo = viewModel.getUserId().getValue();
                    // Compares the stored consumer id with the view model's user id. A null or
                    // different id shows the no-network screen; an equal or empty id continues.
                    if (vmConsumerInfo != null
                            && (consumerId.equals(vmConsumerInfo)
                            || vmConsumerInfo.isEmpty())){
                        PaymentManager.getInstance().getConsumer().getCards();
                        // With at least one card, navigation 16 is posted when canProceed allows
                        // it and nothing happens otherwise; with no cards the retry message is
                        // shown as an error. Example: an empty user id and two cards with
                        // canProceed true post 16.
                        if (PaymentManager.getInstance().getConsumer().getCards().size() > 0){
                            if (!viewModel.canProceed()) {
                                break;
                            }
                            viewModel.getNavigation().setValue(16);
                            break;
                        }else {
                            state = viewModel.getRetryMessage();
                        }
                    }else {
                        showNoNetworkError();
                        break;
                    }
                    showError(state);
                    break;
                case -1:
                    // When auto-login is TRUE, or there is no virtual login, the last error
                    // message is shown unless it is null or empty; a virtual login without
                    // auto-login posts navigation 18 instead.
                    boolean autoLogin = viewModel.getAutoLogin().getValue() == Boolean.TRUE;
                    if (autoLogin || !VirtualConsumerManager.getInstance().hasVirtualLogin()) {
                        state = viewModel.getLastErrorMessage();
                    }else {
                        viewModel.getNavigation().setValue(18);
                        break;
                    }
                    if (state == null || state.isEmpty()) {
                        break;
                    }
                    showError(state);
                    break;
                // Shows the spinner and retries auto-login.
                case 2:
                    showLoadingState();
                    viewModel.tryAutoLogin();
                    break;
                // Other steps leave the screen as it is.
                default:
                    break;
            }
        });
        return view;
    }

    /**
     * Needs a context for the string and bound views. Shows the message and the retry button and
     * hides the error panel and the spinner.
     */
    private void showNoNetworkError(){
        Context ctx = getContext();
        if (ctx == null || !viewCreated){
            return;
        }

        String desc = ctx.getResources().getString(R.string.startup_no_network_no_user_msg);
        loadingText.setText(desc);
        loadingText.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        showLoadingScreen();
    }

    /**
     * Applies the consumer's language, then posts 13 when the virtual flag is TRUE but there is no
     * virtual login, and 18 in every other case, a null flag included.
     */
    private synchronized void requestLogin(){
        AppInitializer.applyLanguageIfChanged(getContext(), PaymentManager.getInstance().getConsumer().getLanguage());
        boolean virtual = viewModel.getVirtualFlag().getValue() == Boolean.TRUE;
        if (virtual && !VirtualConsumerManager.getInstance().hasVirtualLogin()) {
            viewModel.getNavigation().setValue(13);
        }else {
            viewModel.getNavigation().setValue(18);
        }
    }
    private void showLoadingScreen(){
        loadingScreenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the no-network screen, this leaves loadingText unchanged.
     */
    private void showError(String errorDescription){
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorDesc.setText(errorDescription);
        showLoadingScreen();
    }

    private void showLoadingState() {
        errorView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        loadingText.setText(R.string.app_loading_login);
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        showLoadingScreen();
    }

    @Override
    public void refreshState(boolean visible){
        if (!visible || !viewCreated) {
            return;
        }
        viewModel.getPendingEvent().setValue(0);
        showLoadingState();
        viewModel.tryAutoLogin();
    }

    @Override
    public void onDismissed(){
        try {
            if (((Integer) viewModel.getStartStep().getValue()).intValue() == 1){
                requestLogin();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, onRetryClicked, showNoNetworkError and refreshState do nothing.
        viewCreated = false;
    }

    @Override
    public void onStart(){
        super.onStart();
    }
}
