/*
 * Click handler that opens TermsOfUseActivity from the settings fragment with
 * FLAG_ACTIVITY_SINGLE_TOP. If that activity is already on top of the task, a click reuses it
 * instead of stacking a copy.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.view.View;

import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;

class TermsOfUseClickListener implements View.OnClickListener
{
    TermsOfUseClickListener(VirtualUserSettingsFragment fragment) {
    	this.fragment = fragment;
    }
    
    final VirtualUserSettingsFragment fragment;
    
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(fragment.getActivity(), TermsOfUseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fragment.startActivity(intent);
    }
}
