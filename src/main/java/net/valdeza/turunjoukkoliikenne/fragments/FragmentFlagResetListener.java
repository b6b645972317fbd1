package net.valdeza.turunjoukkoliikenne.fragments;

import api.callback.ActionCallback;
import api.model.PurchaseResult;

class FragmentFlagResetListener implements ActionCallback
{
    final VirtualUserSettingsFragment fragment;
    
    FragmentFlagResetListener(VirtualUserSettingsFragment fragment)
    {
    	this.fragment = fragment;
    }
    
	/**
	 * redirectScheduled is cleared on success and on error alike.
	 */
	@Override
	public boolean onResult(PurchaseResult result)
	{
		fragment.redirectScheduled = false;
		return true;
	}

	@Override
	public void onError()
	{
		fragment.redirectScheduled = false;
	}
}
