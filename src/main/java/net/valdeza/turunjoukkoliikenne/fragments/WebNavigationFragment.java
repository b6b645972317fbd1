/*
 * Web page fragment that handles external links itself. A link whose host matches the home page
 * URL's host stays in the web view, and any other link opens in an external viewer.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;

public class WebNavigationFragment extends WebExternalPageFragment {
        @Override
        protected boolean openRoute(String[] viewIds) {
                String url = "";
                for (String urlPart : viewIds) {
                        url += urlPart + "/";
                }
                if (url.endsWith("/"))
                        url = url.substring(0, url.length() - 1);

                String host = parseHost(url);
                String host2 = parseHost(_homePageUrl);

                // A match returns false without launching anything; otherwise an ACTION_VIEW
                // intent opens the URL and true is returned.
                if (host2.equals(host))
                        return false;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
        }

        /**
         * Returns the URL's host, null when the URI has no host, or the empty string when the URL
         * cannot be parsed; parse errors are logged.
         */
        public String parseHost (String url) {
                String hostname = "";
                try {
                        URI uri = new URI(url);
                        hostname = uri.getHost();
                } catch (Exception e) {
                        Log.e("MapWebFragment", "Error parsing URL ", e);
                }

                return hostname;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View v = super.onCreateView(inflater, container, savedInstanceState);

                // Enabled after the parent has built the view; unlike the route map fragment, no
                // page listener is set.
                setHandleExternalLinks(true);
                return v;
        }

}
