/*
 * Splash screen fragment that switches between a loading view, with an animated progress image,
 * and a no-network view, with a retry button. The switch is driven by the start step of the
 * activity-scoped AppStartViewModel. onAttach gets the view model. onCreateView binds the views,
 * builds the animator and observes the start step, and only then sets viewCreated so refreshState
 * can act. Step 1 shows the no-network view; step 2 clears consent, shows loading and sets
 * navigation to 4. The retry button and refreshState both stop the view model session and show the
 * loading view.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import api.PaymentManager;

import net.valdeza.turunjoukkoliikenne.utils.LoadingAnimator;
import net.payiq.tickets.R;

public class SplashFragment extends BaseStartupFragment {
    private FrameLayout mainView, noNetworkLayout;
    private LinearLayout loadingLayout, controlsContainer;
    private ImageView  progressImage;
    private AppStartViewModel splashViewModel;
    private LoadingAnimator progressAnimator;
    /**
     * Set only at the end of onCreateView. refreshState ignores calls until then, because the view
     * fields are still unbound.
     */
    private boolean viewCreated;

    public SplashFragment() {
        // Required empty public constructor
        controlsContainer = null;
        noNetworkLayout = null;
        progressAnimator = null;
        viewCreated = false;
    }

    /**
     * Shows the controls and the loading layout, hides the no-network layout and starts the
     * animator. All of these fields are set in onCreateView, so it must have run first.
     */
    private void showLoadingState() {
        mainView.setVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }


    /**
     * Stops the animator before hiding the loading layout, hides the controls and shows the
     * no-network layout with its retry button.
     */
    private void showMainState() {
        mainView.setVisibility(View.VISIBLE);
        progressAnimator.stop();
        loadingLayout.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshState(boolean granted) {
        // Needs both a granted flag and a created view; otherwise the call does nothing.
        if (!granted || !viewCreated)return;

        // Consent is reset to false before either branch. A logged-in user goes straight to
        // navigation 4; anyone else sees the loading view while the session is stopped.
        splashViewModel.getConsentGiven().setValue(false);
        if (PaymentManager.getInstance().isLoggedIn()) {
            splashViewModel.getNavigation().setValue(4);
        } else {
            showLoadingState();
            splashViewModel.stopSession();
        }
    }

    @Override
    public void onDismissed() {
        try {
            // getValue returns an Integer, so a null step throws on unboxing. The catch then
            // leaves consent unchanged, as it does for any other exception.
            if (splashViewModel.getStartStep().getValue() == 1) {
                splashViewModel.getConsentGiven().setValue(true);

            }
        } catch (Exception ex) {
            String x = "" + ex;
        }
    }




    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so this fragment shares the view model with the activity. If
            // getActivity returns null, the field is left unset.
            splashViewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,  @androidx.annotation.Nullable ViewGroup container,
                             @androidx.annotation.Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        controlsContainer = (LinearLayout) view.findViewById(R.id.controlsContainer);
        noNetworkLayout = view.findViewById(R.id.no_network_layout);
        mainView = view.findViewById(R.id.mainView);
        loadingLayout = view.findViewById(R.id.loadingScreenLayout);
        progressImage = view.findViewById(R.id.payiqProgress);

        progressAnimator = new LoadingAnimator(getContext(), progressImage);

        Button btn = view.findViewById(R.id.noNetworkRetryButton);

        // Retry stops the session first and then shows the loading view; the next start step
        // observed decides what follows.
        btn.setOnClickListener(view1 -> {
            splashViewModel.stopSession();
            showLoadingState();
        });

        // Observed with the view lifecycle owner, so updates stop once this view is destroyed.
        splashViewModel.getStartStep().observe(getViewLifecycleOwner(), (state) -> {

            String text = "vmState changed to " + state;

            // A step is ignored unless this fragment's tag equals the view model's current
            // fragment.
            if (!splashViewModel.getCurrentFragment().equals(getTag())) return;

            if (state != null) {
                // Step values other than 1 and 2 leave the screen as it is.
                switch (state) {
                    case 1:
                        showMainState();
                        break;
                    case 2 :
                        splashViewModel.getConsentGiven().setValue(false);
                        showLoadingState();
                        splashViewModel.getNavigation().setValue(4);
                        break;
                }
            }
        });

        // Set last, after the observer is registered, so refreshState never touches unbound views.
        viewCreated = true;

        return view;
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
