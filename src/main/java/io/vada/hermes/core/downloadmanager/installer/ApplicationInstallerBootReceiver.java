/*
 * After a reboot, schedules an install check five minutes later, because AlarmManager alarms do
 * not survive a reboot.
 */
package io.vada.hermes.core.downloadmanager.installer;

import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.broadcastmanager.notifier.BootNotifier;

public class ApplicationInstallerBootReceiver extends BootNotifier{
	@Override
	public void onBoot(Context context, Intent intent) {
        new ApplicationInstaller(context).scheduleAlarm(ApplicationInstaller.nextCheckTime());
	}
}
