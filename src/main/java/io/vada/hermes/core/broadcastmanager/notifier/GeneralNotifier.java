/*
 * Base type for handlers called for any action other than boot or the alarm.
 */
package io.vada.hermes.core.broadcastmanager.notifier;

import android.content.Context;
import android.content.Intent;

public abstract class GeneralNotifier {
	
	public abstract void onEvent(Context context, Intent intent);
}
