/*
 * Follows downloaded APK files until their package is installed. checkInstallStatus reads each
 * archive's package name and version. If that package is installed at a version that is not older,
 * or the archive cannot be read, the download task is deleted; otherwise the system installer is
 * opened again and an alarm rechecks five minutes later. Attempts are counted per package and
 * version in the ApplicationInstaller shared preferences, keyed by the package name joined
 * directly to the version name. ApplicationInstallCheckerAlarm, ApplicationInstallerBootReceiver
 * and InstallDetectReceiver all drive this class.
 */
package io.vada.hermes.core.downloadmanager.installer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import io.vada.hermes.core.broadcastmanager.HermesBroadcastReceiver;
import io.vada.hermes.core.broadcastmanager.HermesBroadcastReceiverConfig;
import io.vada.hermes.core.downloadmanager.core.DownloadManager;
import io.vada.hermes.core.downloadmanager.report.ReportStructure;
import io.vada.hermes.core.utils.HermesLog;
import io.vada.hermes.core.utils.HermesUtil;
import io.vada.hermes.promotion.analytics.AnalyticsInitializer;

import java.io.File;
import java.util.ArrayList;

public class ApplicationInstaller {

	private Context context;
	private PackageManager packageManager;

	public ApplicationInstaller(Context context){
		this.context=context;
		packageManager=context.getPackageManager();
	}

	/**
	 * With increaseCheckCount true, the stored attempt count is reset first, so the package gets
	 * three fresh launches. The check then runs at once on this single report, which normally
	 * opens the installer.
	 */
	public void installApk(ReportStructure reportStructure,boolean increaseCheckCount){
		if(reportStructure ==null){
            HermesLog.error("ApplicationInstaller", "File path is null, cannot launch for install");
		}else {
			ArrayList<ReportStructure> reportStructures=new ArrayList<>();
			reportStructures.add(reportStructure);
			PackageInfo packageInfo = packageManager.getPackageArchiveInfo(reportStructure.getFilePath(), 0);
			if(packageInfo!=null && increaseCheckCount)
				clearCheckCount(context,packageInfo.packageName,packageInfo.versionName);
			checkInstallStatus(reportStructures);
		}
	}

	/**
	 * Counts 0, 1 and 2 each allow a launch and an increment, so a package gets three launches,
	 * and the check that finds count 3 deletes the task. An error on one report is printed and
	 * skipped so the rest still run, and one alarm covers every report that still needs a launch.
	 */
	public void checkInstallStatus(ArrayList<ReportStructure> apkStructures){
		boolean needAlarm=false;
		if(apkStructures!=null){
			for(ReportStructure apkStructure:apkStructures) {
				try {
					PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkStructure.getFilePath(), 0);
					if (packageInfo != null) {
						// Counts as done when the package is installed and the archive is not
						// newer; if isNewerThanInstalled reports the archive as newer, the install
						// is still pending.
						if (isPackageInstalled(packageInfo.packageName, context) && !isNewerThanInstalled(packageInfo.versionName,
                                packageInfo.packageName, context)) {
                            HermesLog.info("ApplicationInstaller", "App was installed with version = " + packageInfo.versionName + " and package name = " + packageInfo.packageName + " ,now flush request atempts");
							AnalyticsInitializer.getInstance(context).sendEvent("Promotion", "installed: " + packageInfo.packageName + " version " + packageInfo.versionName, "promotion_installed");
							flushRequest(context, apkStructure.getTaskId());
							clearCheckCount(context, packageInfo.packageName, packageInfo.versionName);
						} else {
							if (getCheckCount(context, packageInfo.packageName, packageInfo.versionName) <= 2) {
								incrementCheckCount(context, packageInfo.packageName, packageInfo.versionName, 1);
								needAlarm = true;
								launchInstaller(context, apkStructure.getFilePath());
							} else {
								HermesLog.info("ApplicationInstaller", "Maximum installation check time for apk file = " + apkStructure.getFileName() + " reached! now flush request atempts");
								flushRequest(context, apkStructure.getTaskId());
								clearCheckCount(context, packageInfo.packageName, packageInfo.versionName);
							}
						}
					} else {
						// An archive that cannot be parsed, such as a missing file, drops its task
						// without touching the attempt count.
						flushRequest(context, apkStructure.getTaskId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(needAlarm)
			scheduleAlarm(nextCheckTime());
	}

    public static long nextCheckTime() {
        // Five minutes from now: 5 × 60 × 1000 = 300000 ms.
        return System.currentTimeMillis() + (5 * 60 * 1000);
    }

    /**
     * The broadcast goes to HermesBroadcastReceiver with request_code application_installer, which
     * is the value ApplicationInstallCheckerAlarm matches. RTC_WAKEUP takes wall-clock time and
     * wakes the device.
     */
    public void scheduleAlarm(long timeToNotify) {
        HermesLog.info("ApplicationInstaller", "Installer Alarm set for time = " + timeToNotify);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HermesBroadcastReceiver.class);
        intent.putExtra("request_code", "application_installer");
        intent.setAction("hermes.intent.action.ALARM_NOTIFIED");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, HermesBroadcastReceiverConfig.markRunTime("application_installer"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeToNotify, alarmIntent);
    }

	public boolean isPackageInstalled(String packagename ,Context context) {

		try {
			// Only success or failure of the lookup matters; NameNotFoundException means the
			// package is not installed.
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Returns false without starting anything when the file is gone. FLAG_ACTIVITY_NEW_TASK is
	 * needed because the context may be a receiver or application context rather than an activity.
	 */
	private boolean launchInstaller(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		if(!new File(filePath).exists())
			return false;
		Uri uri=Uri.fromFile(new File(filePath));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		context.startActivity(intent);
		return true;
	}
	/**
	 * Defaults to true when the package is not installed; otherwise it is true only when
	 * HermesUtil.compareVersions returns a positive value for the archive version against the
	 * installed one.
	 */
	private boolean isNewerThanInstalled(String newVersion,String packageName, Context context) {
		boolean res = true;
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if(HermesUtil.compareVersions(newVersion, pinfo.versionName) > 0) {
				res = true;
			}else{
				res = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return  res;
	}

	/**
	 * Reads, adds and writes back the count; apply stores it asynchronously, and a package not
	 * seen before starts from 0.
	 */
	public void incrementCheckCount(Context context,String packageName,String versionName,int count){
		int current;
		SharedPreferences sharedPreferences = context.getSharedPreferences("ApplicationInstaller",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =sharedPreferences.edit();
		current=sharedPreferences.getInt(packageName+versionName,0);
		current+=count;
		editor.putInt(packageName + versionName, current);
		editor.apply();
	}

	/**
	 * Removing the key makes getCheckCount return 0 again, which gives the package a fresh set of
	 * launches.
	 */
	public void clearCheckCount(Context context,String packageName,String versionName){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ApplicationInstaller",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =sharedPreferences.edit();
		editor.remove(packageName + versionName);
		editor.apply();
	}

	public int getCheckCount(Context context,String packageName,String versionName){
		SharedPreferences sharedPreferences = context.getSharedPreferences("ApplicationInstaller",Context.MODE_PRIVATE);
		return sharedPreferences.getInt(packageName+versionName,0);
	}

	/**
	 * Deletes the task through a short-lived DownloadManager that is closed right after.
	 */
	public void flushRequest(Context context,int taskId){
		DownloadManager vdm = new DownloadManager(context);
		vdm.deleteTask(taskId, true);
		vdm.close();
	}
}
