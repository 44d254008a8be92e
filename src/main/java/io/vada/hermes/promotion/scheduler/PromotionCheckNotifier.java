/*
 * Handles the daily promotion alarm: it checks the server for a newer promotion version and, when
 * one exists, downloads the cards so the stored promotion file is refreshed.
 */
package io.vada.hermes.promotion.scheduler;

import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.broadcastmanager.notifier.AlarmNotifier;
import io.vada.hermes.core.utils.HermesLog;
import io.vada.hermes.promotion.interfaces.NewPromotionLoadingListener;
import io.vada.hermes.promotion.provider.DataProvider;

public class PromotionCheckNotifier extends AlarmNotifier implements NewPromotionLoadingListener{

    @Override
    public void onAlarm(Context context, Intent intent) {

        // Only alarms carrying the "promotion_check" request code set by PromotionCheckScheduler
        // are handled; other alarms reaching this notifier are ignored.
        if (super.matchesRequestCode(intent, "promotion_check")) {
            // The alarm can arrive before any code has called init, so the provider is initialized
            // here with the receiver's context.
            if (!DataProvider.getInstance().isInitialized()) {
                DataProvider.getInstance().init(context);
            }
            DataProvider.getInstance().checkNewPromotion(this);
        }
    }

    @Override
    public void onCheckResult(boolean isNewPromotionAvailable, String version) {

        if (isNewPromotionAvailable) {
            HermesLog.info("PromotionCheckNotifier", "Congratulations new promotion exist!");
            // A null listener means the cards are fetched only to rewrite the stored file, and the
            // next loadCards reads the new data.
            DataProvider.getInstance().loadCardsFromApi(null);
        } else {
            HermesLog.warn("PromotionCheckNotifier", "Sorry! no new promotion available!");
        }
    }

    @Override
    public void onError(Exception e) {
        HermesLog.error("PromotionCheckNotifier", "Cannot check new promotion exist!");
    }
}
