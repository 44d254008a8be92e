/*
 * A sticky service that reacts to the screen turning off. Screen and user-present broadcasts reach
 * StateReceiver, which sends ACTION_CHECK_LOCK back through onStartCommand to checkLock, where
 * keyguard and power state are read. While the screen is off, checkLock switches two components by
 * a date-range test and, when the SURPRISE flag is set, replaces the system wallpaper with a
 * downloaded one. If a secure keyguard has not yet engaged, CheckLockTask on the shared static
 * Timer repeats the check, and the wait grows through checkLockDelays each round.
 */
package io.vada.tamashakadeh.surpriseme;

import android.app.KeyguardManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.manager.TamashakadehDownloadManager;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.DateRangeCheckerUtil;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LockMonitor extends Service {
    /**
     * Static, so one timer thread serves every instance; CheckLockTask.run executes on that
     * thread, not on the main thread.
     */
    static final Timer scheduler = new Timer();
    /**
     * Back-off delays in milliseconds, looked up by delay index; there are ten entries, so valid
     * indexes are 0 to 9, and getSafeCheckLockDelay clamps anything else.
     */
    static final int[] checkLockDelays = new int[]{
            1000,   //   1 second
            1000 * 5,   //   5 seconds
            1000 * 10,  //  10 seconds
            1000 * 20,  //  20 seconds
            1000 * 30,  //  30 seconds
            1000 * 60,  //   1 minute
            1000 * 60 * 3,  //   3 minutes
            1000 * 60 * 5,  //   5 minutes
            1000 * 60 * 10, //  10 minutes
            1000 * 60 * 30, //  30 minutes
    };

    /**
     * Registered once in onStartCommand and unregistered in onDestroy; null means no receiver is
     * registered.
     */
    BroadcastReceiver lockStateReceiver = null;
    /**
     * The most recently scheduled poll; checkLock cancels it before deciding whether to schedule a
     * new one, so at most one poll is pending.
     */
    CheckLockTask checkLockTask = null;

    public LockMonitor() {
        Log.d("LockMonitor", "LockMonitor constructor");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("LockMonitor", "LM.onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("LockMonitor", "LM.onDestroy");
        super.onDestroy();
        if (lockStateReceiver != null) {
            unregisterReceiver(lockStateReceiver);
            lockStateReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LockMonitor", "LM.onStartCommand");

        // START_STICKY lets the system recreate the service with a null intent, so only a non-null
        // check-lock intent triggers a check; the receiver is still registered below either way.
        if (intent != null) {
            if (ACTION_CHECK_LOCK.equals(intent.getAction())) {
                checkLock(intent);
            }
        }

        if (lockStateReceiver == null) {
            lockStateReceiver = new StateReceiver();

            // Screen on and off broadcasts are only delivered to receivers registered at runtime,
            // like this one.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction("android.intent.action.USER_PRESENT");
            registerReceiver(lockStateReceiver, intentFilter);
        }
        return START_STICKY;
    }

    void checkLock(Intent intent) {

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        boolean isProtected = false;
        boolean isInteractive = false;


        // Below API 20 both flags stay false, so every check there runs the wallpaper branch and
        // schedules no poll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isInteractive = powerManager.isInteractive();
            isProtected = keyguardManager.isKeyguardSecure();
        }

        // Intents from StateReceiver carry no index, so the default -1 clamps to 0 and the first
        // poll waits 1000 ms; an intent from CheckLockTask carries the next index instead.
        int delayIndex = getSafeCheckLockDelay(intent.getIntExtra(EXTRA_CHECK_LOCK_DELAY_INDEX, -1));

        Log.i("LockMonitor",
                String.format("LM.checkLock with state=%s, isProtected=%b, isLocked=%b, isInteractive=%b, delay=%d",
                        intent != null ? intent.getStringExtra(EXTRA_STATE) : "",
                        isProtected, isLocked, isInteractive, checkLockDelays[delayIndex]
                ));

        // Any earlier poll is cancelled first, so a fresh broadcast restarts the back-off at index
        // 0 instead of running alongside the old one.
        if (checkLockTask != null) {
            Log.i("LockMonitor",
                    String.format("LM.checkLock: cancelling CheckLockTask[%x]", System.identityHashCode(checkLockTask)));
            checkLockTask.cancel();
        }

        if (!isInteractive) {
            setFeaturesEnabled(isInDateRange());
            try {
                PreferencesUtil preferencesUtil = PreferencesUtil.getInstance(this);
                // The wallpaper chain is asynchronous: it loads one wallpaper ordered by rate,
                // downloads its origin image to a fixed file name, decodes that file and sets it
                // as the system wallpaper.
                if (preferencesUtil.getFlag("SURPRISE")) {

                    DataManager.loadOneWallpaper(getApplicationContext(), DataManager.Order.ORDER_BY_RATE, new DataManager.OneWallpaperResult() {
                        @Override
                        public void onSuccess(Wallpaper data) {
                            TamashakadehDownloadManager.downloadImage(getApplicationContext(), data.getImageOrigin(), new TamashakadehDownloadManager.DownloadComplete() {
                                @Override
                                public void onComplete(String dataUrl, String fileName) {
                                    WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
                                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                                    try {
                                        // A file that fails to decode gives null, and the
                                        // wallpaper is then left unchanged.
                                        if (bitmap != null) {
                                            wm.setBitmap(bitmap);
                                            applyWallpaper(bitmap);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void fail(String name) {

                                }
                            }, "send_friend.jpg");
                        }

                        @Override
                        public void onError(Exception error) {
                        }
                    });
                }
            } catch (Exception ex) {
                // Any failure while starting the chain is only printed, so the lock-state
                // scheduling below still runs.
                ex.printStackTrace();
            }
        }

        // A secure keyguard with the screen off but the lock not yet engaged: another check is
        // scheduled after the current delay.
        if (isProtected && !isLocked && !isInteractive) {
            checkLockTask = new CheckLockTask(this, delayIndex);
            Log.i("LockMonitor",
                    String.format("LM.checkLock: scheduling CheckLockTask[%x] for %d ms",
                            System.identityHashCode(checkLockTask),
                            checkLockDelays[delayIndex]));
            // Each poll restarts the service with the next index, so the waits run 1 s, 5 s, 10 s
            // and so on up to 30 minutes at index 9. After that, getSafeCheckLockDelay keeps
            // returning 9, so polls repeat every 30 minutes while this condition holds.
            scheduler.schedule(checkLockTask, checkLockDelays[delayIndex]);
        } else {
            Log.d("LockMonitor", "LM.checkLock: no need to schedule CheckLockTask");

            if (isProtected && isLocked) {
                Log.e("LockMonitor", "Do important stuff here!");
            }
        }
    }


    /**
     * A one-shot TimerTask that does no checking itself; it hands control back to the service with
     * the following delay index so that checkLock runs again.
     */
    class CheckLockTask extends TimerTask {
        final Context context;
        final int delayIndex;

        CheckLockTask(Context context, int delayIndex) {
            this.context = context;
            this.delayIndex = delayIndex;
        }

        @Override
        public void run() {
            Log.i("LockMonitor", String.format("CLT.run [%x]: redirect intent to LockMonitor", System.identityHashCode(this)));
            Intent i = new Intent(context, LockMonitor.class);
            i.setAction(ACTION_CHECK_LOCK);
            i.putExtra(EXTRA_CHECK_LOCK_DELAY_INDEX, getSafeCheckLockDelay(delayIndex + 1));
            context.startService(i);
        }
    }

    /**
     * Screen on/off and user-present broadcasts: each one asks this service for a lock check.
     */
    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(context, LockMonitor.class);
            i.setAction(ACTION_CHECK_LOCK);
            // The broadcast's action is used only for the log line in checkLock.
            i.putExtra(EXTRA_STATE, intent.getAction());
            context.startService(i);
        }
    }

    /**
     * The answer comes from DateRangeCheckerUtil for the two fixed bounds below;
     * setFeaturesEnabled uses it to choose which feature component is active.
     */
    public boolean isInDateRange() {

        String dtStart = "11 Dec 2016 16:04";
        String dtEnd = "11 Dec 2016 16:10";

        DateRangeCheckerUtil util = new DateRangeCheckerUtil(dtStart, dtEnd);
        return util.isInRange();
    }


    /**
     * With false, feature_1 is enabled and feature_2 disabled. With true, feature_1 is disabled
     * and feature_2 enabled, but only while feature_1 reads default or enabled; in any other
     * state, such as after an earlier true call, nothing is written.
     */
    public void setFeaturesEnabled(boolean value) {
        PackageManager packageManager = getPackageManager();
        ComponentName componentName1 = new ComponentName(getApplication(), "io.vada.tamashakadeh.feature_1");
        ComponentName componentName2 = new ComponentName(getApplication(), "io.vada.tamashakadeh.feature_2");
        int state = packageManager.getComponentEnabledSetting(componentName1);

        if (!value) {
            setComponentEnabled(componentName1, !value, packageManager);
            setComponentEnabled(componentName2, value, packageManager);
        } else {
            // When enabling, only switch if the first component is in its default or enabled state
            switch (state) {
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                    setComponentEnabled(componentName1, !value, packageManager);
                    setComponentEnabled(componentName2, value, packageManager);
                    break;
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    setComponentEnabled(componentName1, !value, packageManager);
                    setComponentEnabled(componentName2, value, packageManager);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * DONT_KILL_APP keeps the running process alive when the component state changes, which
     * matters because the change is made from inside the app's own running service.
     */
    public void setComponentEnabled(ComponentName componentName, boolean value, PackageManager packageManager) {
        int result = value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        packageManager.setComponentEnabledSetting(componentName, result, PackageManager.DONT_KILL_APP);
    }


    private void applyWallpaper(Bitmap bitmap) {
    }

    /**
     * Action and extra keys shared by StateReceiver, CheckLockTask and onStartCommand; the sender
     * and receiver must use the same key for a check to run.
     */
    final static String ACTION_CHECK_LOCK = "io.vada.tamashakadeh.supriseme.LockMonitor.ACTION_CHECK_LOCK";
    final static String EXTRA_STATE = "io.vada.tamashakadeh.supriseme.LockMonitor.EXTRA_STATE";
    final static String EXTRA_CHECK_LOCK_DELAY_INDEX = "io.vada.tamashakadeh.supriseme.LockMonitor.EXTRA_CHECK_LOCK_DELAY_INDEX";


    /**
     * Clamps an index into 0 to checkLockDelays.length - 1 and returns that index, not
     * milliseconds; for example, -1 gives 0, 4 gives 4 and 12 gives 9.
     */
    static int getSafeCheckLockDelay(int delayIndex) {
        int safeIndex;
        if (delayIndex >= checkLockDelays.length) {
            safeIndex = checkLockDelays.length - 1;
        } else if (delayIndex < 0) {
            safeIndex = 0;
        } else {
            safeIndex = delayIndex;
        }
        Log.v("LockMonitor", String.format("getSafeCheckLockDelay(%d) returns %d", delayIndex, safeIndex));
        return safeIndex;
    }
}
