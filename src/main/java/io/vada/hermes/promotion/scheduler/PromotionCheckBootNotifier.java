/*
 * On device boot, it reschedules the daily promotion check, because AlarmManager alarms do not
 * survive a reboot.
 */
package io.vada.hermes.promotion.scheduler;

import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.broadcastmanager.notifier.BootNotifier;
import io.vada.hermes.core.utils.HermesLog;

public class PromotionCheckBootNotifier extends BootNotifier {
    @Override
    public void onBoot(Context context, Intent intent) {
        HermesLog.debug("PromotionCheckBootNotifier", "Boot notifier received");
        PromotionCheckScheduler.scheduleDailyCheck(context);
    }
}
