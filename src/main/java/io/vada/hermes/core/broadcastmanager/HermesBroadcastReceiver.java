/*
 * Receives broadcasts and routes each one by action to one of three notifier groups held in
 * HermesBroadcastReceiverConfig: boot completion, the Hermes alarm action, and every other action.
 */
package io.vada.hermes.core.broadcastmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.utils.HermesLog;

public class HermesBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * These flags show which branch ran on this receiver instance; each is set only after its
	 * notifiers return and is never reset.
	 */
	public boolean bootReceived     = false;
	public boolean alarmReceived    = false;
	public boolean generalReceived  = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		HermesLog.info("HermesBroadcastReceiver", "Broadcast received!");
		
		if ( intent == null )
			return;
		
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			
			// Notify all boot notifiers for this event
			HermesBroadcastReceiverConfig.notifyBoot(context, intent);
			
			bootReceived = true;
		
		} else if (intent.getAction().equals("hermes.intent.action.ALARM_NOTIFIED")) {
			
			// Notify all alarm notifiers for this event
			HermesBroadcastReceiverConfig.notifyAlarm(context, intent);
			alarmReceived = true;
		
		} else {

			HermesBroadcastReceiverConfig.notifyGeneral(context, intent);
			generalReceived = true;
		}

	}
	
}
