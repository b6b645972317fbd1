/*
 * Receiver that reloads its WebPageFragment on every broadcast delivered to it, ignoring the
 * intent's action and extras.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FragmentStatusReceiver extends BroadcastReceiver
{
    final WebPageFragment fragment;
    
    FragmentStatusReceiver(WebPageFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        fragment.reload();
    }
}
