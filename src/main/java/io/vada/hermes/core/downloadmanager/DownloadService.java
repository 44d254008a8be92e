/*
 * Runs a started Android service that keeps a queue of download tasks, shows their progress in one
 * notification and broadcasts progress to listeners. Each start command rebuilds the queue from
 * the task states stored by DownloadManager. It can first add, pause or delete a task that the
 * intent names. DownloadManager then reports back through the listener callbacks below. Those
 * callbacks advance the queue, retry or re-download tasks, or launch the APK installer.
 * Connectivity events arrive on a private Otto bus and only set a field. The failure, retry and
 * complete paths read that field to decide whether to start the next task.
 */
package io.vada.hermes.core.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.URLUtil;
import android.widget.Toast;

import io.vada.hermes.core.downloadmanager.Utils.helper.FileUtils;
import io.vada.hermes.core.downloadmanager.core.DownloadManager;
import io.vada.hermes.core.downloadmanager.installer.ApplicationInstaller;
import io.vada.hermes.core.downloadmanager.model.DownloadModel;
import io.vada.hermes.core.downloadmanager.report.ReportStructure;
import io.vada.hermes.core.downloadmanager.report.listener.DownloadManagerListener;
import io.vada.hermes.core.externallib.network.ConnectivityStatus;
import io.vada.hermes.core.externallib.network.NetworkEvents;
import io.vada.hermes.core.externallib.network.event.ConnectivityChanged;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import io.vada.hermes.core.utils.HermesLog;
import io.vada.hermes.promotion.analytics.AnalyticsInitializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service implements DownloadManagerListener {

  private DownloadManager downloadManager;
  private NotificationManager notificationManager;
  /**
   * Every notification this service posts, updates or cancels uses this one id, so progress,
   * completed and cleared states replace each other in the same slot.
   */
  private int NOTIFICATION_ID = 11858;
  /**
   * Set to false in initNotificationManager and never set to true here, so progress notifications
   * always get the ongoing and no-clear flags.
   */
  private boolean notificationPersistent;
  /**
   * The head entry is the task being downloaded, and startFirstTask always starts index 0.
   * onStartCommand adds an entry only if no entry with the same task id is already present.
   */
  private ArrayList<ReportStructure> taskQueue = new ArrayList<ReportStructure>();
  private String packageName;
  private String versionName;
  /**
   * Shared by onRetry and onComplete, so calls from both add to one count. Counting starts at
   * zero, so the eleventh call moves the task to the end and resets the count.
   */
  private int failureCount = 0;
  private NetworkEvents networkEvents;
  /**
   * Holds the latest event from the bus and is null until the first one arrives. A null value
   * counts as online in the network checks.
   */
  private ConnectivityChanged connectivityChanged;
  private Bus eventBus;


  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients can only start this service, not bind to it.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The bus must exist before NetworkEvents is built with it, and this service registers as a
    // subscriber so that onConnectivityChanged receives the events.
    eventBus = new Bus();
    networkEvents = new NetworkEvents(this, eventBus);
    eventBus.register(this);
    networkEvents.register();
    downloadManager = new DownloadManager(getApplicationContext());
    // Pauses any task still marked as downloading before the first start command rebuilds the
    // queue.
    pauseAllDownloads();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    packageName = getApplicationContext().getPackageName();
    versionName = "";
    try {
      versionName =
          getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      HermesLog.error("DownloadService", "Cannot get PackageInfo");
      e.printStackTrace();
      // Returning here skips the notification setup, DownloadManager.init and the queue rebuild
      // for this start.
      return START_STICKY;
    }

    HermesLog.info("DownloadService",
        "Service started, package_name= " + packageName + " version_name= " + versionName);

    initNotificationManager();
    List<ReportStructure> pastTaskList = downloadManager.getTasksByState(DownloadManager.ALL);
    // The chunk directory under the package name and version is deleted when no stored task
    // exists. It is also deleted when none is in state 8, 2, 3 or 7.
    if (pastTaskList.size() == 0) {
      FileUtils.deleteDirectory(Environment.getExternalStorageDirectory()
          + "/io.vada.data/" + packageName + "/" + versionName
          + "/chunkfiles");
      HermesLog.info("DownloadService", "No task from past exist");
    } else {
      boolean actionExist = false;
      for (ReportStructure currentStructure : pastTaskList) {
        int state = currentStructure.getType();
        if (state == 8 || state == 2 || state == 3 || state == 7) {
          actionExist = true;
        }
      }

      if (!actionExist) {
        FileUtils.deleteDirectory(Environment.getExternalStorageDirectory()
            + "/io.vada.data/" + packageName + "/" + versionName
            + "/chunkfiles");
      }
    }

    ReportStructure downloadStructure = null;

    // A sticky restart can deliver a null intent. In that case no task is added and only stored
    // tasks are queued.
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      // The boot receiver sets run_only, which skips every url-based action and only rebuilds and
      // restarts the queue.
      Boolean runOnly = bundle.getBoolean("run_only", false);

      if (!runOnly) {
        String url = bundle.getString("url");
        if (url == null) {
          throw new IllegalArgumentException(
              "Url of file must be defined in intent bundle as string with key = 'url'");
        }

        boolean pauseTask = bundle.getBoolean("pause_task", false);
        boolean stopTask = bundle.getBoolean("stop_task", false);

        // Pause and stop act on every stored task whose url matches. Pause sets state 8, and stop
        // deletes the task together with its files.
        if (pauseTask || stopTask) {
          List<ReportStructure> activeStructureList =
              downloadManager.getTasksByState(DownloadManager.ALL);
          for (ReportStructure currentStructure : activeStructureList) {
            if (url.equals(currentStructure.getUrl())) {
              // This pauses every task that is downloading, not only the matched one, before the
              // matched task's state changes.
              pauseAllDownloads();
              if (pauseTask) {
                downloadManager.setTaskState(currentStructure.getTaskId(), 8);
              } else {
                downloadManager.deleteTask(currentStructure.getTaskId(), true);
              }
              // The loop walks backwards so that removing an entry does not shift indices that
              // have not been checked yet.
              for (int i = taskQueue.size() - 1; i >= 0; i--) {
                if (taskQueue.get(i).getTaskId() == currentStructure.getTaskId()) {
                  taskQueue.remove(i);
                }
              }
            }
          }
        } else {

          String title = bundle.getString("title");
          if (title == null) {
            throw new IllegalArgumentException(
                "Title must be defined in intent bundle as string with key = 'title'");
          }

          String fileName = bundle.getString("file_name");
          if (fileName == null) {
            throw new IllegalArgumentException(
                "File name must be defined in intent bundle as string with key = 'file_name'");
          }

          if (!URLUtil.isValidUrl(url)) {
            HermesLog.error("DownloadService", "Invalid url detected: " + url);
            // An invalid url returns before init, so nothing is queued or started for this
            // command.
            return START_STICKY;
          }

          downloadStructure = new ReportStructure();
          downloadStructure.setFileName(fileName);
          downloadStructure.setUrl(url);
          downloadStructure.setTitle(title);
        }
      }
    }

    // This snapshot is taken before addTask so that the matching loop sees only tasks that existed
    // before this request.
    List<ReportStructure> allActiveTaskList =
        downloadManager.getTasksByState(DownloadManager.ALL);

    downloadManager.init(
        "io.vada.data/" + packageName + "/" + versionName
            + "/chunkfiles", 1, this);

    int currentDownloadTaskId = -1;
    if (downloadStructure != null) {
      // If a stored task in state 7 has the same url, the installer is launched again. When the
      // task record and its file still exist, the request is dropped. Any other matching state
      // reuses that task id instead of adding a new one, and state 8 is turned back into PAUSED so
      // the task can be queued again.
      for (ReportStructure currentActiveTask : allActiveTaskList) {
        if (downloadStructure.getUrl().equals(currentActiveTask.getUrl())) {
          if (currentActiveTask.getType() == 7) {
            ApplicationInstaller applicationInstaller =
                new ApplicationInstaller(getApplicationContext());
            applicationInstaller.installApk(currentActiveTask, false);

            ReportStructure reportStructure =
                downloadManager.getTask(currentActiveTask.getTaskId());
            if (reportStructure != null &&
                FileUtils.findFile(reportStructure.getFilePath()) != null) {
              downloadStructure = null;
              HermesLog.info("ApplicationInstaller", "not deleted");
              break;
            } else {
              HermesLog.info("ApplicationInstaller", "deleted");
              currentDownloadTaskId = -1;
            }
          } else {
            currentDownloadTaskId = currentActiveTask.getTaskId();
            if (currentActiveTask.getType() == 8) {
              downloadManager.setTaskState(currentActiveTask.getTaskId(), DownloadManager.PAUSED);
            }
          }
        }
      }
    }

    //enqueue new task
    if (currentDownloadTaskId == -1 && downloadStructure != null) {
      // A new task is added only when no stored task with the same url was reused.
      downloadManager.addTask(
          downloadStructure.getFileName(), downloadStructure.getTitle(),
          downloadStructure.getUrl(), false, true);
    }

    //now add pending tasks to the queue
    List<ReportStructure> activeTaskList = downloadManager.getTasksByState(DownloadManager.ALL);
    // The list is read again so that a task added above is included. Only tasks in states 2, 0, 3,
    // 1 or 5 are queued.
    for (ReportStructure reportStructure : activeTaskList) {
      int state = reportStructure.getType();
      HermesLog.debug("taskstate", "task state is = " + state);
      if (state == 2 || state == 0 || state == 3 || state == 1 || state == 5) {
        boolean exists = false;
        for (ReportStructure savedReportStructure : taskQueue) {
          if (savedReportStructure.getTaskId() == reportStructure.getTaskId()) {
            exists = true;
          }
        }
        if (!exists) {
          taskQueue.add(reportStructure);
        }
      }
    }

    // With an empty queue the notification is cleared. Otherwise it is refreshed and the head task
    // is started.
    if (taskQueue.size() == 0) {
      HermesLog.info("DownloadService", "No task available for download");
      cancelNotification();
    } else {
      HermesLog.info("DownloadService", taskQueue.size() + " Task available for download");
      showProgressNotification();
      startFirstTask();
    }
    return START_STICKY;
  }

  /**
   * Does nothing on an empty queue, so callbacks can call it without checking first.
   */
  private void removeFirstTask() {
    if (taskQueue.size() != 0) {
      taskQueue.remove(0);
      HermesLog.info("DownloadService", "First task of Queue deleted");
    }
  }

  private boolean isQueueEmpty() {
    return taskQueue.size() == 0;
  }

  /**
   * Assumes the head entry is the task that was just recreated, and overwrites it with the new
   * task. Does nothing if the queue is empty.
   */
  private void replaceFirstTask(ReportStructure newTask) {
    if (taskQueue.size() != 0) {
      taskQueue.set(0, newTask);
      showProgressNotification();
      HermesLog.info("DownloadService", "First task of Queue replaced");
    }
  }

  private void enqueueTask(ReportStructure newTask) {
    taskQueue.add(newTask);
    showProgressNotification();
    HermesLog.info("DownloadService", "Added to last of Queue");
  }

  /**
   * If no entry matches taskId, the index stays 0 and the head entry is moved. Example: with queue
   * ids [4, 7, 9] and taskId 7, index 1 is removed and appended, giving [4, 9, 7].
   */
  private void moveTaskToEnd(int taskId) {
    if (taskQueue.size() != 0) {
      int taskIndex = 0;
      for (int i = 0; i < taskQueue.size(); i++) {
        if (taskQueue.get(i).getTaskId() == taskId) {
          taskIndex = i;
        }
      }
      ReportStructure reportStructure = taskQueue.remove(taskIndex);
      if (reportStructure != null) {
        taskQueue.add(reportStructure);
      }
      showProgressNotification();
      HermesLog.info("DownloadService", "task moved to end of queue");
    }
  }

  /**
   * An IOException from startTask is only printed, and the queue is left as it is.
   */
  private void startFirstTask() {
    if (taskQueue.size() != 0) {
      try {
        HermesLog.info("DownloadService", "First task of Queue launch for download with id = " + taskQueue.get(0).getTaskId());
        HermesLog.info("DownloadService", "All task count = " + taskQueue.size());
        downloadManager.startTask(taskQueue.get(0).getTaskId());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * With one entry its title is used. Otherwise each later title is put in front of the ones
   * before it with a separator character, so titles A, B, C read as C, B, A.
   */
  private String buildNotificationTitle() {
    String appNames = "";

    if (taskQueue.size() == 1) {
      appNames = taskQueue.get(0).getTitle();
    } else {
      for (ReportStructure taskItem : taskQueue) {
        if (appNames.equals("")) {
          appNames = taskItem.getTitle();
        } else {
          // This condition is true only when the type is END and findFile finds the task's file,
          // so those entries are left out of the title.
          if (taskItem.getType() == DownloadManager.END &&
              (taskItem.getType() != DownloadManager.END
                  || FileUtils.findFile(taskItem.getFilePath()) != null)) {
            continue;
          }
          appNames = taskItem.getTitle() + "\u060c " + appNames;
        }
      }
    }
    return appNames;
  }

  private void pauseAllDownloads() {
    // onCreate calls this before downloadManager is assigned, which is why a null check is needed.
    if (downloadManager != null) {
      List<ReportStructure> activeTaskList =
          downloadManager.getTasksByState(DownloadManager.DOWNLOADING);
      HermesLog.debug("DownloadService", "Pause all downloads");
      for (ReportStructure downloading : activeTaskList) {
        downloadManager.pauseTask(downloading.getTaskId());
        HermesLog
            .info("DownloadService", "task with id = " + downloading.getTaskId() + " paused.");
      }
    }
  }

  @Override
  public void onDestroy() {
    // Tasks are paused and the manager is released before the bus and network listener are
    // unregistered, and this runs before super.onDestroy.
    pauseAllDownloads();
    cancelNotification();
    if (downloadManager != null) {
      downloadManager.release();
    }
    eventBus.unregister(this);
    networkEvents.unregister();
    super.onDestroy();
  }

  @Subscribe
  public void onConnectivityChanged(ConnectivityChanged event) {
    // Only stores the event. No task starts or pauses here.
    connectivityChanged = event;
  }

  @Override
  public void onStart(long id) {
    HermesLog.info("DownloadService.DownloadService", "Download started with task id = " + id);
  }

  @Override
  public void onPause(long id) {

  }

  @Override
  public void onProgress(long id, double progress, long downloadedLength) {

    // The id is cast to int for the lookup. The percentage sent to the notification is truncated,
    // so 42.7 becomes 42.
    ReportStructure reportStructure = downloadManager.getTask((int) id);
    long contentLength = reportStructure.getTotalSize();

    int actualProgress = (int) progress;

    DownloadModel downloadModel =
        new DownloadModel(
            reportStructure.getUrl(),
            contentLength,
            downloadedLength,
            progress
        );
    // The broadcast keeps the exact double progress and the byte counts, while the notification
    // only gets the whole number.
    broadcastProgress(getApplicationContext(), downloadModel);

    showDownloadProgress((int) id, actualProgress);
  }

  @Override
  public void onResume(long id) {

  }

  @Override
  public void onCancel(long id) {

  }

  @Override
  public void onFinish(long id) {

  }

  @Override
  public void onDelete(long id) {
    // The task and its files are deleted, and a toast reports that the file was not found. The
    // toast is posted to the main looper because it needs a thread with a Looper. The queue then
    // moves on to its next task.
    downloadManager.deleteTask((int) id, true);
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      public void run() {
        Toast.makeText(getApplicationContext(), "Requested file not found on server!",
            Toast.LENGTH_LONG).show();
      }
    });
    removeFirstTask();
    if (isQueueEmpty()) {
      cancelNotification();
    } else {
      startFirstTask();
    }
  }

  @Override
  public void onFail(long id) {

    // Progress is broadcast as complete, with the downloaded length set to the full content length
    // and progress at 100.
    ReportStructure reportStructure = downloadManager.getTask((int) id);
    long contentLength = reportStructure.getTotalSize();

    DownloadModel downloadModel =
        new DownloadModel(
            reportStructure.getUrl(),
            contentLength,
            contentLength,
            100.0
        );

    broadcastProgress(getApplicationContext(), downloadModel);

    // The head entry is removed before the APK check, so a re-downloaded task is added at the end
    // of the queue.
    removeFirstTask();

    if (reportStructure.getFileExtension() != null &&
        reportStructure.getFileExtension().equalsIgnoreCase("apk")) {
      // getPackageArchiveInfo returns null when the file cannot be parsed as a package. In that
      // case the task is deleted and added again from the beginning.
      PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageArchiveInfo(reportStructure.getFilePath(), 0);
      if (packageInfo != null) {
        HermesLog.info("DownloadService.DownloadService", "Launch installer for package name = " + packageInfo.packageName);
        // State 7 is what onStartCommand checks when it decides whether to rerun the installer for
        // a url that is requested again.
        downloadManager.setTaskState((int) id, 7);

        AnalyticsInitializer.getInstance(getApplicationContext())
            .sendEvent("Promotion", "Download " + packageInfo.packageName + " was Completed ", "promotion_download_completed");
        ApplicationInstaller applicationInstaller = new ApplicationInstaller(getApplicationContext());
        applicationInstaller.installApk(reportStructure, true);
      } else {
        HermesLog.error("DownloadService.DownloadService", "Apk file was corrupted, download from beginning launched! = " + id);
        ReportStructure downloadStructure = downloadManager.getTask((int) id);
        downloadManager.deleteTask((int) id, true);
        Integer newTaskId =
            downloadManager.addTask(
                downloadStructure.getFileName(),
                downloadStructure.getTitle(),
                downloadStructure.getUrl(),
                false, true);
        enqueueTask(downloadManager.getTask(newTaskId));
      }
    }

    if (isQueueEmpty()) {
      // Passing nulls and 0 makes showCompletedNotification use its default title, text and icon.
      showCompletedNotification(null, null, 0);
    } else {
      // When the last known status is offline, or Wi-Fi without internet, the queue is left idle.
      // It only resumes on a later start command or callback.
      if (connectivityChanged != null
          && (connectivityChanged.getStatus() == ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET
          || connectivityChanged.getStatus() == ConnectivityStatus.OFFLINE)) {
        HermesLog.error("network events", "No internet access!");
      } else {
        startFirstTask();
      }
    }
  }

  @Override
  public void onRetry(long id) {
    HermesLog.error("DownloadService.DownloadService", "Connection lost! task id = " + id);
    failureCount++;
    //after more than 10 failures, move the task to the end of the queue
    if (failureCount > 10) {
      failureCount = 0;
      // Moving the task to the end lets the next task in the queue be tried first.
      moveTaskToEnd((int) id);
    }

    if (connectivityChanged != null
        && (connectivityChanged.getStatus() == ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET
        || connectivityChanged.getStatus() == ConnectivityStatus.OFFLINE)) {
      HermesLog.error("network events", "No internet access!");
    } else {
      // Waits 5000 ms on a new thread and then starts the head task again, which may be a
      // different task if it was just moved.
      new Thread(new Runnable() {
        public void run() {
          try {
            Thread.currentThread().sleep(5000);
            startFirstTask();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }).start();
    }
  }

  @Override
  public void onComplete(long id) {
    // Adds to the same failureCount as onRetry.
    failureCount++;
    //after more than 10 failures, move the task to the end of the queue
    if (failureCount > 10) {
      failureCount = 0;
      moveTaskToEnd((int) id);
    }

    HermesLog.error("DownloadService", "Download failed!! now deleted from database and it's file");
    HermesLog.info("DownloadService", "Dwnload from beginning started again.");

    // The task is read before deleteTask removes it, because its file name, title and url are
    // needed to add it again.
    ReportStructure downloadStructure = downloadManager.getTask((int) id);
    downloadManager.deleteTask((int) id, true);
    Integer newTaskId =
        downloadManager.addTask(
            downloadStructure.getFileName(),
            downloadStructure.getTitle(),
            downloadStructure.getUrl(),
            false, true);

    // The new task id takes the place of the head entry, so the queue length stays the same.
    replaceFirstTask(downloadManager.getTask(newTaskId));

    if (connectivityChanged != null
        && (connectivityChanged.getStatus() == ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET
        || connectivityChanged.getStatus() == ConnectivityStatus.OFFLINE)) {
      HermesLog.error("network events", "No internet access!");
    } else {
      startFirstTask();
    }
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // Performs the same cleanup as onDestroy, in the same order, when the app's task is removed.
    pauseAllDownloads();
    cancelNotification();
    eventBus.unregister(this);
    networkEvents.unregister();
    if (downloadManager != null) {
      downloadManager.release();
    }
    super.onTaskRemoved(rootIntent);
  }

  // region Notification control
  private void initNotificationManager() {
    notificationManager =
        (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
    notificationPersistent = false;
  }

  private void cancelNotification() {
    if (notificationManager != null) {
      notificationManager.cancel(NOTIFICATION_ID);
    }
  }

  private void showProgressNotification() {
    Notification notification;
    Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());

    notificationBuilder.setAutoCancel(false);
    notificationBuilder.setContentText("");
    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
    notificationBuilder.setContentTitle(buildNotificationTitle());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // Zero values with indeterminate set to true show a progress bar with no fixed position.
      notificationBuilder.setProgress(0,0,true);
    }

    // Before Jelly Bean only getNotification is available on Notification.Builder.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)  {
      notification = notificationBuilder.getNotification();
    } else {
      notification = notificationBuilder.build();
    }

    if (!notificationPersistent) {
      notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    }

    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  private void showCompletedNotification(
      String title, String text, int iconResourceId
  ) {
    Notification notification;

    Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
    notificationBuilder.setAutoCancel(false);
    if (title != null) {
      notificationBuilder.setContentTitle(title);
    } else {
      notificationBuilder.setContentTitle("Done");
    }
    if (text != null) {
      notificationBuilder.setContentText(text);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        notificationBuilder.setContentText("Download completed.").setProgress(0, 0, false);
      }
    }

    // A value of 0 or below falls back to the system info icon.
    if (iconResourceId > 0) {
      notificationBuilder.setSmallIcon(iconResourceId);
    } else {
      iconResourceId = android.R.drawable.ic_dialog_info;
    }
    notificationBuilder.setSmallIcon(iconResourceId);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      notificationBuilder.setProgress(0, 0, false);
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      notification = notificationBuilder.getNotification();
    } else {
      notification = notificationBuilder.build();
    }

    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  private void showDownloadProgress(int id, int progress) {
    Notification notification;
    Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());

    notificationBuilder.setAutoCancel(false);
    notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
    notificationBuilder.setContentTitle(buildNotificationTitle());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // The text puts the percent sign first, so 42 is shown as "%42".
      notificationBuilder.setProgress(100, progress, false).setContentText("%" + String.valueOf(progress));
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      notification = notificationBuilder.getNotification();
    } else {
      notification = notificationBuilder.build();
    }

    if (!notificationPersistent) {
      notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    }

    notificationManager.notify(NOTIFICATION_ID, notification);
  }
  // endregion

  public void broadcastProgress(Context context, DownloadModel download) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("download_model_key", download);

    final Intent intent =
        new Intent("download_progress_action_filter");
    intent.putExtras(bundle);

    context.sendBroadcast(intent);
  }
}
