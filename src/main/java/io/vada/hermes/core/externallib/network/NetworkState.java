/*
 * Holds the last known connectivity status for the whole process. It starts as UNKNOWN until a
 * receiver sets it.
 */
package io.vada.hermes.core.externallib.network;

public final class NetworkState {
    public static ConnectivityStatus current;

    static {
        current = ConnectivityStatus.UNKNOWN;
    }
}
