/*
 * Connection states, with Wi-Fi split by whether it reaches the internet.
 */
package io.vada.hermes.core.externallib.network;

public enum ConnectivityStatus {
    UNKNOWN,
    WIFI_CONNECTED,
    WIFI_CONNECTED_HAS_NO_INTERNET,
    MOBILE_CONNECTED,
    OFFLINE
}
