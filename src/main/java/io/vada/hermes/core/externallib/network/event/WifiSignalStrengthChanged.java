/*
 * A marker event with no data; creating one only writes a debug log line.
 */
package io.vada.hermes.core.externallib.network.event;

import android.util.Log;

public final class WifiSignalStrengthChanged {
    public WifiSignalStrengthChanged() {
        Log.d("NetworkEvents", "WifiSignalStrengthChanged");
    }
}
