/*
 * Base type for handlers that the config calls when boot completes.
 */
package io.vada.hermes.core.broadcastmanager.notifier;

import android.content.Context;
import android.content.Intent;

public abstract class BootNotifier {
	
	public abstract void onBoot(Context context, Intent intent);
}
