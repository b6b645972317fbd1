package net.valdeza.turunjoukkoliikenne.fragments;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class GeolocationChromeClient extends WebChromeClient
{
	GeolocationChromeClient(WebPageFragment fragment) 
	{
		super();
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
		GeolocationPermissions.Callback callback)
	{
		// Grants geolocation to every requesting origin without a prompt, and the grant is not
		// retained.
		callback.invoke(origin, true, false);
	}

}
