/*
 * Base type for handlers of the Hermes alarm broadcast. Every alarm notifier receives every alarm,
 * so a subclass can use matchesRequestCode to check the intent's "request_code" extra against its
 * own code.
 */
package io.vada.hermes.core.broadcastmanager.notifier;

import android.content.Context;
import android.content.Intent;

public abstract class AlarmNotifier {
	
	public abstract void onAlarm(Context context, Intent intent);
	
	/**
	 * Returns false for a null intent or a missing extra; the match is exact and case-sensitive.
	 */
	public boolean matchesRequestCode(Intent intent, String requestCode) {
		
		if ( intent != null ) {
			String requestTag = intent.getStringExtra("request_code");
			if ( requestTag != null && requestTag.equals(requestCode) ) {
				return true;
			}
		}
		
		return false;
	}
}
