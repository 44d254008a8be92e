/*
 * Reacts to a package being added by loading the download reports in state 7 and keeping the apk
 * ones. For each report whose archive's package is now installed, it deletes the download task and
 * resets its attempt count. Unlike ApplicationInstaller.checkInstallStatus, any installed version
 * counts here, and nothing is relaunched or rescheduled.
 */
package io.vada.hermes.core.downloadmanager.installer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import io.vada.hermes.core.broadcastmanager.notifier.GeneralNotifier;
import io.vada.hermes.core.downloadmanager.core.DownloadManager;
import io.vada.hermes.core.downloadmanager.report.ReportStructure;

import java.util.ArrayList;
import java.util.List;

public class InstallDetectReceiver  extends GeneralNotifier{

	@Override
	public void onEvent(Context context, Intent intent) {
		if(intent.getAction() != null) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				Log.i("InstallDetectReceiver", "On receive app install broadcast.");
                DownloadManager vdm = new DownloadManager(context);
                // Closed before the loop, since each flushRequest below opens its own
                // DownloadManager.
                List<ReportStructure> structures = vdm.getReportsByState(7);
                vdm.close();
				ArrayList<ReportStructure> apkStructures = new ArrayList<>();
				for (ReportStructure structure : structures) {
					if (structure.getFileExtension().equalsIgnoreCase("apk"))
						apkStructures.add(structure);
				}
				if (apkStructures.size() > 0) {
					ApplicationInstaller installer = new ApplicationInstaller(context);
					PackageManager packageManager = context.getPackageManager();
					for (ReportStructure apkStructure : apkStructures) {

						// Archives that cannot be parsed are skipped here and left for the
						// alarm-driven check to handle.
						PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkStructure.getFilePath(), 0);
						if (packageInfo != null) {
							if (installer.isPackageInstalled(packageInfo.packageName, context)) {
								installer.flushRequest(context, apkStructure.getTaskId());
								installer.clearCheckCount(context, packageInfo.packageName, packageInfo.versionName);
							}
						}
					}
				}
			}
		}
	}
}
