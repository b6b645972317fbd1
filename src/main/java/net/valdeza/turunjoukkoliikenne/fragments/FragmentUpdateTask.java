/*
 * Runnable that, each time it runs, asks the payment manager to load accounts. The results go to
 * the switch callback built for the fragment.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import api.PaymentManager;

class FragmentUpdateTask implements java.lang.Runnable
{
    final VirtualUserSettingsFragment fragment;
    
    FragmentUpdateTask(VirtualUserSettingsFragment fragment) {
    	this.fragment = fragment;
    }
    
	@Override
	public void run()
	{
        PaymentManager.getInstance().loadAccounts(VirtualUserSettingsFragment.createSwitchCallback(fragment));
	}    
}
