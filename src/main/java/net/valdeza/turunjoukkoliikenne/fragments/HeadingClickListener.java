package net.valdeza.turunjoukkoliikenne.fragments;

import android.view.View;

/**
 * The heading of the product details closes them, as the heading of the product screen does:
 * it acts like the back key. The fragment must be attached to an activity.
 */
class HeadingClickListener implements View.OnClickListener {
    final ShopProductDetailsFragment fragment;

    HeadingClickListener(ShopProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
