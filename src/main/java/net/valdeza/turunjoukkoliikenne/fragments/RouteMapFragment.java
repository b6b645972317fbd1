/*
 * Web page fragment for the route map that handles external links itself. A link on the home page
 * URL's host stays in the web view, and a link to any other host opens in an external viewer. The
 * first time a fragment of this type becomes visible in the process, and only while the
 * SHOW_MAP_WARNING config flag is on, it shows a notice about moving to the route guide service.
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

import net.valdeza.turunjoukkoliikenne.config.AppConfig;
import net.valdeza.turunjoukkoliikenne.dialogs.DialogUtils;
import net.payiq.tickets.R;

public class RouteMapFragment extends WebExternalPageFragment {
    /**
     * Static, so the warning appears at most once per process across all instances.
     */
    private static boolean mapWarningShown = false;
    @Override
    protected boolean openRoute(String[] viewIds) {
        String url = "";
        for (String urlPart : viewIds) {
            url += urlPart + "/";
        }

        String host = parseHost(url);
        String host2 = parseHost(_homePageUrl);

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
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible && !mapWarningShown && AppConfig.getInstance().isEnabled("SHOW_MAP_WARNING")) {
            mapWarningShown = true;
            DialogUtils.showResourceDialog(getParentFragmentManager(), R.string.moving_to_route_quide_service, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // External link handling and the page listener are set after the parent has built the
        // view.
        setHandleExternalLinks(true);
        setPageListener(new RouteMapListener(this));
        return v;
    }
}
