/*
 * A single action with no arguments or result. NetworkConnectionChangeReceiver runs it when a
 * Wi-Fi connection appears.
 */
package io.vada.hermes.core.externallib.network;

public interface Task {
    void execute();
}
