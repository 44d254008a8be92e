/*
 * Keeps static registries of boot, alarm and general notifiers, filled once in the static
 * initializer, and sends each event to every notifier of its kind in the order they were added. It
 * also keeps a per-tag map of last run times that callers read with getLastRunTime and set with
 * markRunTime. All of this state is static, so one copy is shared across the process, and none of
 * it is synchronized.
 */
package io.vada.hermes.core.broadcastmanager;

import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.broadcastmanager.notifier.AlarmNotifier;
import io.vada.hermes.core.broadcastmanager.notifier.BootNotifier;
import io.vada.hermes.core.broadcastmanager.notifier.GeneralNotifier;
import io.vada.hermes.core.downloadmanager.DownloadServiceBootReceiver;
import io.vada.hermes.core.downloadmanager.installer.ApplicationInstallCheckerAlarm;
import io.vada.hermes.core.downloadmanager.installer.ApplicationInstallerBootReceiver;
import io.vada.hermes.core.downloadmanager.installer.InstallDetectReceiver;
import io.vada.hermes.promotion.scheduler.PromotionCheckBootNotifier;
import io.vada.hermes.promotion.scheduler.PromotionCheckNotifier;

import java.util.ArrayList;
import java.util.HashMap;

public class HermesBroadcastReceiverConfig {
	
	/**
	 * Values are the millisecond clock cast to int, so only the low 32 bits are kept and a value
	 * may be negative; compare stored values with each other, not with real epoch times.
	 */
	private static HashMap<String, Integer> lastRunTimes = new HashMap<String, Integer>();
	
	private static ArrayList<BootNotifier>    bootNotifiers   = new ArrayList<BootNotifier>();
	private static ArrayList<AlarmNotifier>   alarmNotifiers   = new ArrayList<AlarmNotifier>();
	private static ArrayList<GeneralNotifier> generalNotifiers = new ArrayList<GeneralNotifier>();

	/**
	 * Returns 0 for a tag that was never marked, so a caller cannot tell an unmarked tag from a
	 * stored value of zero.
	 */
	public  static int getLastRunTime(String tag) {
		
		if (lastRunTimes.get(tag) == null)
			return 0;
		else
			return lastRunTimes.get(tag);
	}
	
	/**
	 * Overwrites any earlier value for the tag and returns the truncated value it just stored.
	 */
	public  static int markRunTime(String tag) {
		
		lastRunTimes.put(tag, (int)System.currentTimeMillis());
		
		return lastRunTimes.get(tag);
	}
	
	public  static void notifyBoot(Context context, Intent intent) {
		
		// Send the event to all registered notifiers
		for ( BootNotifier bn: bootNotifiers ) {
			bn.onBoot(context, intent);
		}
	}
	
	public  static void notifyAlarm(Context context, Intent intent) {
		
		// Send the event to all registered notifiers
		for ( AlarmNotifier an: alarmNotifiers ) {
			an.onAlarm(context, intent);
		}
	}
	
	public  static void notifyGeneral(Context context, Intent intent) {
		
		// Send the event to all registered notifiers
		for ( GeneralNotifier gn: generalNotifiers ) {
			gn.onEvent(context, intent);
		}
	}
	
	// Adding all receivers to the configuration
	
	static {

		// Setting this at class load means "application_installer" reads as just run, not 0, until
		// it is marked again.
		lastRunTimes.put("application_installer", (int)System.currentTimeMillis());
		
		// Boot event receivers
		bootNotifiers.add(new ApplicationInstallerBootReceiver());
		bootNotifiers.add(new DownloadServiceBootReceiver());
		bootNotifiers.add(new PromotionCheckBootNotifier());

		// Alarm event receivers
		alarmNotifiers.add(new ApplicationInstallCheckerAlarm());
		alarmNotifiers.add(new PromotionCheckNotifier());

		// General event receivers
		generalNotifiers.add(new InstallDetectReceiver());
	}
}
