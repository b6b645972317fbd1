/*
 * Shows the progress page of registration and drives login attempts. startRetry is called by
 * PageChangeListener when this page is selected and by the retry button. It resets the loading
 * text, shows the spinner and posts this fragment's single LoginTask to a Handler. The task's
 * started and finished flags block a second post until the previous run is marked finished.
 * showNoNetworkState swaps the spinner for a message and the retry button. Both methods use view
 * fields that are assigned in onCreateView, so the view must exist before either is called.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import net.payiq.tickets.R;

public class RegisteringFragment extends BaseRegistrationFragment {

    RegisterListener registerListener;

    private RegistrationViewModel viewModel;

    private Button retryButton;

    private ProgressBar progressBar= null;
    private TextView loadingText = null;

    /**
     * Passing this fragment lets the task's StatusCallback reach back to it.
     */
    private final LoginTask loginTask = new LoginTask(this, null);

    /**
     * Requires onCreateView to have run, because it uses the three view fields directly.
     */
    static void showNoNetworkState(RegisteringFragment instance) {

        String text = instance.getResources().getString(R.string.startup_no_network_no_user_msg);
        instance.loadingText.setText(text);
        instance.loadingText.setVisibility(View.VISIBLE);
        instance.progressBar.setVisibility(View.GONE);
        instance.retryButton.setVisibility(View.VISIBLE);
    }

    public static void onRetryClick(RegisteringFragment instance, View v) {

        instance.startRetry();
    }

    void startRetry() {

        // A post is allowed on the first call, when the task has not started, or after the
        // previous run is marked finished. While a run is started but not finished the call does
        // nothing, so repeated page selections or retry taps do not queue duplicate logins.
        if (loginTask.finished || !loginTask.started) {
            // A Handler created with no arguments uses the calling thread's Looper. The login
            // therefore starts on a later pass of that loop, after the UI changes below have been
            // applied.
            Handler handler = new Handler();

            // The flags are set before posting, so a second call that arrives before run()
            // executes is rejected.
            loginTask.started = true;
            loginTask.finished = false;

            int resId = R.string.app_loading_login;
            loadingText.setText(resId);
            retryButton.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            handler.post(loginTask);
        }
    }

    void setRegisterListener(RegisterListener listener) {

        registerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_login, container, false);

        String title = getResources().getString(R.string.login_btn_registration);
        viewModel.getTitle().setValue(title);

        retryButton = (Button)view.findViewById(R.id.noNetworkRetryButton);
        loadingText = (TextView)view.findViewById(R.id.loadingText);
        // This initial text differs from the app_loading_login text that startRetry sets when an
        // attempt begins.
        loadingText.setText(R.string.app_loading_registering);
        progressBar = (ProgressBar)view.findViewById(R.id.appstartingProgressBar);

        retryButton.setOnClickListener((v) ->
        {
            RegisteringFragment.onRetryClick(this, v);
        });

        return view;
    }

    @Override
    public void onPause() {
        Log.e("RegFragRegistering", "onPause");

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("RegFragRegistering", "onResume");

        super.onResume();
    }

}
