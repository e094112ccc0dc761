/*
 * Tells callers whether the device has a connected network by asking the injected
 * ConnectivityManager for the active network on each call; the answer is never cached.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The device's network state.
 */
@Singleton
public class NetworkUtils {

    private final ConnectivityManager _connectivityManager;

    @Inject
    public NetworkUtils(ConnectivityManager connectivityManager) {
        _connectivityManager = connectivityManager;
    }

    /**
     * True when a network is connected.
     */
    public boolean isOnline() {
        final NetworkInfo info = _connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
