/*
 * Base for the startup fragments; the refresh and dismiss hooks do nothing unless overridden.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import androidx.fragment.app.Fragment;

public abstract class BaseStartupFragment extends Fragment {
    public void refreshState(boolean visible) {
    }

    public void onDismissed(){}
}
