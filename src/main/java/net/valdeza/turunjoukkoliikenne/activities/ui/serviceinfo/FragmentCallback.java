package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

/**
 * The listener ServiceInfoFragment2 gives every tab. Both calls go to the view model: a tab's
 * request reuses a saved copy up to 5 minutes old, a pull-to-refresh one up to 20 s old. The
 * answer reaches the tabs through the view model's alert text.
 */
class FragmentCallback implements ServiceInfoCallback, ServiceInfoLoader {
    final ServiceInfoFragment2 fragment;

    FragmentCallback(ServiceInfoFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadAlerts() {
        if (fragment.viewModel != null) {
            fragment.viewModel.refresh(false);
        }
    }

    @Override
    public void onCallback() {
        if (fragment.viewModel != null) {
            fragment.viewModel.refresh(true);
        }
    }
}
