package net.valdeza.turunjoukkoliikenne.fragments;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class GeolocationChromeClient extends WebChromeClient
{
	private final WebPageFragment fragment;

	GeolocationChromeClient(WebPageFragment fragment) 
	{
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
		GeolocationPermissions.Callback callback)
	{
		// Grants geolocation without a prompt only to the host of the page this fragment loaded;
		// the grant is not retained.
		callback.invoke(origin, origin != null && fragment.pageUrl != null
			&& GeolocationWebChromeClient.isSameHost(origin, fragment.pageUrl), false);
	}

}
