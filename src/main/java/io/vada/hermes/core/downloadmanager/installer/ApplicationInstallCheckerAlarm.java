/*
 * Handles the alarm set by ApplicationInstaller.scheduleAlarm. When the request code is
 * application_installer, it loads the download reports in state 7 and keeps those whose extension
 * is apk, ignoring case. It then hands them to checkInstallStatus, which may set the next alarm.
 */
package io.vada.hermes.core.downloadmanager.installer;

import android.content.Context;
import android.content.Intent;

import io.vada.hermes.core.broadcastmanager.notifier.AlarmNotifier;
import io.vada.hermes.core.downloadmanager.core.DownloadManager;
import io.vada.hermes.core.downloadmanager.report.ReportStructure;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInstallCheckerAlarm extends AlarmNotifier {
	@Override
	public void onAlarm(Context context, Intent intent) {
		if(super.matchesRequestCode(intent, "application_installer")){
            DownloadManager vdm = new DownloadManager(context);
			List<ReportStructure> structures= vdm.getReportsByState(7);
            // Closed before the check runs, since each flushRequest in checkInstallStatus opens
            // its own DownloadManager.
            vdm.close();
			ArrayList<ReportStructure> apkStructures=new ArrayList<>();
			for(ReportStructure structure:structures) {
				if(structure.getFileExtension().equalsIgnoreCase("apk"))
					apkStructures.add(structure);
			}
			if(apkStructures.size()>0){
                new ApplicationInstaller(context).checkInstallStatus(apkStructures);
            }
        }
	}
}
