/*
 * Network utilities. One maps the active network to WIFI_CONNECTED, MOBILE_CONNECTED or OFFLINE.
 * One checks whether a URL answers a HEAD request. One asks the Wi-Fi service to start a scan.
 */
package io.vada.hermes.core.externallib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkHelper {
    public static ConnectivityStatus getConnectivityStatus(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when no network is active, and that case ends in OFFLINE.
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return ConnectivityStatus.WIFI_CONNECTED;

            // Any other network type, such as Ethernet, also falls through to OFFLINE.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return ConnectivityStatus.MOBILE_CONNECTED;
        }
        return ConnectivityStatus.OFFLINE;
    }

    public static boolean isUrlReachable(String uri, int timeout) {
        int code = 0;
        String url = uri.replaceFirst("^https", "http");
        try {
            HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();

            // The timeout is in milliseconds and applies to connecting and reading separately.
            urlc.setConnectTimeout(timeout);
            urlc.setReadTimeout(timeout);
            urlc.setRequestMethod("HEAD");
            urlc.setRequestProperty("Accept-Encoding", "");

            code = urlc.getResponseCode();

            // Any 2xx or 3xx code counts as reachable, so 301 gives true and 404 gives false.
            if (200 <= code && code <= 399)
                return true;
            return false;
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static void startWifiScan(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        wm.startScan();
    }

}
