/*
 * Starts DownloadService after boot with run_only set, so the service only rebuilds and resumes
 * its stored queue.
 */
package io.vada.hermes.core.downloadmanager;

import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.broadcastmanager.notifier.BootNotifier;

public class DownloadServiceBootReceiver extends BootNotifier {

  @Override public void onBoot(Context context, Intent intent) {
    Intent downloadServiceIntent = new Intent(context, DownloadService.class);
    downloadServiceIntent.putExtra("run_only", true);
    context.startService(downloadServiceIntent);
  }
}
