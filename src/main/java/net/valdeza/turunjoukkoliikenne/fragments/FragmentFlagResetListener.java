/*
 * Action callback that clears the fragment's redirectScheduled flag when the action fails or is
 * cancelled. onError also returns true; success isn't handled here.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.callbacks.ActionCallback;
import api.model.PurchaseResult;

class FragmentFlagResetListener implements ActionCallback
{
    final VirtualUserSettingsFragment fragment;
    
    FragmentFlagResetListener(VirtualUserSettingsFragment fragment)
    {
    	this.fragment = fragment;
    }
    
	@Override
	public boolean onError(PurchaseResult result)
	{
		fragment.redirectScheduled = false;
		return true;
	}

	@Override
	public void onCancel()
	{
		fragment.redirectScheduled = false;
	}
}
