/*
 * A static list of download progress receivers shared across the process. Card composers add to
 * it, and CardAdapter unregisters, re-registers and removes entries.
 */
package io.vada.hermes.promotion.adapter.composer;

import android.content.BroadcastReceiver;

import java.util.ArrayList;

public class Containter {
    /**
     * Download progress receivers registered by the card composers.
     */
    public static ArrayList<BroadcastReceiver> receivers = new ArrayList<>();

}
