/*
 * Robolectric tests that drive DownloadManager, DownloadService and HermesBroadcastReceiver
 * together, checking task types, callbacks, started intents and alarms. setUp builds a fresh
 * manager whose listener is a dynamic proxy that records each callback's method name in events.
 * end() reads that queue up to the next terminal callback, while waitFor idles the main looper
 * until a condition holds. Task files are real files, so resume tests can plant chunk files and
 * compare the assembled result byte for byte.
 */
package io.vada.hermes.core.downloadmanager;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import io.vada.hermes.core.broadcastmanager.HermesBroadcastReceiver;
import io.vada.hermes.core.downloadmanager.core.DownloadManager;
import io.vada.hermes.core.downloadmanager.database.ChunksDataSource;
import io.vada.hermes.core.downloadmanager.database.DatabaseHelper;
import io.vada.hermes.core.downloadmanager.database.elements.Task;
import io.vada.hermes.core.downloadmanager.report.listener.DownloadManagerListener;
import io.vada.hermes.core.externallib.network.ConnectivityStatus;
import io.vada.hermes.core.externallib.network.event.ConnectivityChanged;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HermesDownloadTest {
    private static final String APP3 = "http://server1.promo-host.example/promo/apks/app3.apk";
    /**
     * The callbacks end() treats as the end of one run; any other callback name is skipped.
     */
    private static final List<String> ENDS = Arrays.asList("onFail", "onComplete", "onDelete", "onRetry");
    private Application app;
    /**
     * A blocking queue lets end() wait with a timeout for callbacks, and it can be filled from any
     * thread.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private DownloadManager dm;

    @Before
    public void setUp() throws Exception {
        standin.StandIns.start(0);
        app = RuntimeEnvironment.getApplication();
        dm = new DownloadManager(app);
        // The chunk folder path handed to init embeds the package name and the version name, so
        // the version is read from the installed package info.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Every listener method, whatever its arguments, just appends its own name to events.
        dm.init("io.vada.data/" + app.getPackageName() + "/" + version + "/chunkfiles", 2,
                (DownloadManagerListener) Proxy.newProxyInstance(DownloadManagerListener.class.getClassLoader(),
                        new Class<?>[]{DownloadManagerListener.class}, (p, m, a) -> events.add(m.getName())));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling the main looper and sleeping 30 ms, about 9 seconds. It
        // never fails by itself, so the assertion after it reports a timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // A last idle runs work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String end() throws InterruptedException {
        // Each poll waits up to 10 seconds, so non-terminal events keep the loop going; null means
        // 10 seconds passed with no callback at all.
        for (String e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (ENDS.contains(e)) return e;
        }
        return null;
    }

    /** Makes the task look like an interrupted two-chunk download holding the given chunk files. */
    private File interrupted(int id, int size, byte[] first, byte[] second) throws Exception {
        DatabaseHelper helper = new DatabaseHelper(app);
        ContentValues values = new ContentValues();
        values.put("size", size);
        values.put("chunks", 2);
        values.put("extension", "apk");
        // The row gets a size, two chunks, the apk extension and state 3; the Task object below
        // only feeds insertChunks.
        values.put("state", 3);
        helper.getWritableDatabase().update("tasks", values, "id=?", new String[]{String.valueOf(id)});
        Task task = new Task();
        task.id = id;
        task.size = size;
        task.chunkCount = 2;
        ChunksDataSource chunks = new ChunksDataSource();
        chunks.open(helper);
        // insertChunks returns the first chunk's id. The two chunk files are named by that id and
        // the next one, in the folder of the task's file.
        int firstId = chunks.insertChunks(task);
        String dir = new File(dm.getTask(id).getFilePath()).getParent();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(firstId)))) {
            out.write(first);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(firstId + 1)))) {
            out.write(second);
        }
        return new File(dir, "app3.apk");
    }

    /** The service pauses a queued task (pause_task), resumes it on a new start and hands the apk to the installer. */
    @Test
    public void serviceDownloadsPausesResumesAndInstalls() throws Exception {
        int id = dm.addTask("app3", "app3", APP3, false, true);
        assertEquals(APP3, dm.getTask(id).getUrl());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // startCommand with pause_task acts at once: type 8 is checked with no wait.
        service.withIntent(new Intent().putExtra("url", APP3).putExtra("pause_task", true)).startCommand(0, 1);
        assertEquals(8, dm.getTask(id).getType());
        // A second start with title and file_name restarts the paused task; the test waits until
        // an activity has been started.
        service.withIntent(new Intent().putExtra("url", APP3).putExtra("title", "app3").putExtra("file_name", "app3")).startCommand(0, 2);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(7, dm.getTask(id).getType());
        Intent view = shadowOf(app).getNextStartedActivity();
        // The installer intent carries the package-archive MIME type and a data path ending in the
        // apk's file name.
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue(view.getData().getPath().endsWith("/app3.apk"));
    }

    /** Pausing the task at the head of the queue takes it out of the queue, so the next one starts. */
    @Test
    public void pausingTheFirstTaskStartsTheNext() throws Exception {
        String lost = "http://unreachable.promo-host.example/y.apk";
        int first = dm.addTask("y", "y", lost, false, true);
        int next = dm.addTask("app3", "app3", APP3, false, true);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // The service is started with run_only and no url; the first task is then awaited until
        // type 3.
        service.withIntent(new Intent().putExtra("run_only", true)).startCommand(0, 1);
        waitFor(() -> dm.getTask(first).getType() == 3);
        // The pause names the first task by its url; the second task is then expected to reach
        // type 7 on its own.
        service.withIntent(new Intent().putExtra("url", lost).putExtra("pause_task", true)).startCommand(0, 2);
        waitFor(() -> dm.getTask(next).getType() == 7);
        assertEquals(8, dm.getTask(first).getType());
        assertEquals(7, dm.getTask(next).getType());
    }

    /** The installer alarm opens the package installer again; PACKAGE_ADDED flushes the installed apk. */
    @Test
    public void installerRechecksAndFlushesInstalledApk() throws Exception {
        int id = dm.addTask("app3", "app3", APP3, false, true);
        dm.startTask(id);
        assertEquals("onFail", end());
        // The failed task is forced to type 7 before the installer alarm is delivered directly to
        // the receiver.
        dm.setTaskState(id, 7);
        HermesBroadcastReceiver receiver = new HermesBroadcastReceiver();
        receiver.onReceive(app, new Intent("hermes.intent.action.ALARM_NOTIFIED").putExtra("request_code", "application_installer"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // Besides opening ACTION_VIEW, the alarm leaves a further alarm scheduled.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "io.vada.app3";
        installed.versionName = "9.7";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The path is taken before PACKAGE_ADDED, since afterwards getTask returns null.
        File apk = new File(dm.getTask(id).getFilePath());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertNull(dm.getTask(id));
        assertTrue(!apk.exists());
    }

    /** Boot sets the installer and daily alarms and restarts the download service. */
    @Test
    public void bootSchedulesAlarmsAndRestartsService() {
        new HermesBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // One boot broadcast schedules exactly two alarms, and the started service intent carries
        // run_only true.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("run_only", false));
    }

    /** A switch to wifi reaches the service over the bus, and Ping reports the internet as reachable. */
    @Test
    public void wifiChangeReachesServiceAndPings() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A one-element array lets the anonymous receiver write a result the test can read; null
        // means no broadcast has arrived yet, which waitFor polls.
        final Boolean[] online = new Boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                online[0] = intent.getBooleanExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", false);
            }
        }, new IntentFilter("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED"));
        // The shadow connectivity manager reports a connected wifi network before the connectivity
        // broadcast is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> online[0] != null);
        // ReflectionHelpers reads the service's private connectivityChanged field to check the
        // status it last received.
        assertEquals(ConnectivityStatus.WIFI_CONNECTED,
                ((ConnectivityChanged) ReflectionHelpers.getField(service, "connectivityChanged")).getStatus());
        assertEquals(Boolean.TRUE, online[0]);
    }

    /** Resume: a complete first chunk is kept and the second continues from its end with a Range request. */
    @Test
    public void downloadResumesFromChunkFiles() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("stubs/standin/promo/io.vada.app3.apk"));
        // Example: a 1001-byte apk gives half 500, so the first chunk file holds bytes 0 to 500
        // and the second holds the next 10, bytes 501 to 510.
        int half = apk.length / 2;
        int id = dm.addTask("app3", "app3", APP3, false, true);
        File file = interrupted(id, apk.length, Arrays.copyOfRange(apk, 0, half + 1), Arrays.copyOfRange(apk, half + 1, half + 11));
        dm.startTask(id);
        assertEquals("onFail", end());
        assertEquals(5, dm.getTask(id).getType());
        // The file assembled from the planted chunks plus whatever was fetched must equal the
        // whole apk byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** Failures: a chunk larger than its range, a file missing on the server, a host that cannot be reached. */
    @Test
    public void downloadFailuresReachTheirCallbacks() throws Exception {
        int id = dm.addTask("app3", "app3", APP3, false, true);
        // Size 10 with chunk files of 6 and 9 bytes, 15 in all, which is more than the task's
        // size.
        interrupted(id, 10, new byte[6], new byte[9]);
        dm.startTask(id);
        assertEquals("onComplete", end());
        dm.startTask(dm.addTask("x", "x", "http://www.dl.farsroid.com/missing.apk", false, true));
        assertEquals("onDelete", end());
        int lost = dm.addTask("y", "y", "http://unreachable.promo-host.example/y.apk", false, true);
        // Each end() consumes events up to its terminal callback, so the three runs are checked in
        // sequence on one queue.
        dm.startTask(lost);
        assertEquals("onRetry", end());
        // After onRetry the unreachable task is left at type 3.
        assertEquals(3, dm.getTask(lost).getType());
    }
}
