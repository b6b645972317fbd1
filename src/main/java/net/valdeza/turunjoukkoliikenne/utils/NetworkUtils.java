package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * The device's network state. init must be given the application context once (at app start)
 * before getInstance is used.
 */
public final class NetworkUtils {

    private static NetworkUtils instance;

    private final ConnectivityManager connectivity;

    private NetworkUtils(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized void init(Context context) {
        instance = new NetworkUtils(context.getApplicationContext());
    }

    public static synchronized NetworkUtils getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkUtils.init has not been called");
        }
        return instance;
    }

    /** Whether some network is connected. */
    public boolean isConnected() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a mobile (cellular) network is connected, as operator payments need. */
    public boolean hasMobileNetwork() {
        for (Network network : connectivity.getAllNetworks()) {
            NetworkCapabilities caps = connectivity.getNetworkCapabilities(network);
            NetworkInfo info = connectivity.getNetworkInfo(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
