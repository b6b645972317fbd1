/*
 * Receiver tied to a WebPageFragment. Any broadcast it gets makes the fragment call
 * viewTransportTicketsInList with null, whatever the intent carries.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FragmentBroadcastReceiver extends BroadcastReceiver
{
    final WebPageFragment fragment;
    
    FragmentBroadcastReceiver(WebPageFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        fragment.viewTransportTicketsInList(null);
    }
    
}
