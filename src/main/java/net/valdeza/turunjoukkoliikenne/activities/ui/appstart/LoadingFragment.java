package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.payiq.tickets.R;

/**
 * The transient "loading" page of the start-up flow (states 17 and 18): only the progress and the
 * loading text, shown while the payment manager finishes before the flow cancels the login or
 * restarts. AppStartActivity never records it as the previous page.
 */
public class LoadingFragment extends BaseStartupFragment {

    public LoadingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_login, container, false);
        view.findViewById(R.id.loadingScreenLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.appstartingProgressBar).setVisibility(View.VISIBLE);
        TextView loadingText = view.findViewById(R.id.loadingText);
        loadingText.setText(R.string.app_loading);
        loadingText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.noNetworkRetryButton).setVisibility(View.GONE);
        view.findViewById(R.id.error_view).setVisibility(View.GONE);
        return view;
    }
}
