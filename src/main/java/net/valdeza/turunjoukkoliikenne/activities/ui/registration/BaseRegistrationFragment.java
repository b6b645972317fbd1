package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import androidx.fragment.app.Fragment;

/**
 * A page of the registration pager. RegistrationActivity gives each page its index in creation
 * order; the pager adapter and the page-change listener find pages by it.
 */
public abstract class BaseRegistrationFragment extends Fragment {

    private int pageIndex = -1;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
