// Stand-in for the jhub SDK's interface of screens that reload when the network comes back.
package net.melsafen.jhub.jstore.activity;

public interface WifiAwareActivity {
    void onWifiAwareRefresh();
}
