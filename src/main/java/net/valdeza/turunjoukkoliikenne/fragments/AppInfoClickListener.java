package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.view.View;

import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;

/**
 * Opens the page about the application, as the registered user's settings do.
 */
class AppInfoClickListener implements View.OnClickListener {
    final VirtualUserSettingsFragment fragment;

    AppInfoClickListener(VirtualUserSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AboutActivity.class);
        fragment.startActivity(intent);
    }
}
