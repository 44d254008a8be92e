/*
 * Runs the app from its launcher entry through every screen it opens on its own, printing each
 * activity and saving a screenshot of it. start resolves each intent through the PackageManager,
 * pauses and stops the previous screen, and builds the next one. It then idles the main looper in
 * 100 ms steps until that screen starts another resolvable activity. Intents that the
 * PackageManager cannot resolve are printed and dropped, so the chain ends when a screen starts
 * nothing further within its wait.
 */
package io.vada.tamashakadeh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): `mvn -B test -Dtest=StartRun`. Plays the host's part the way
 * Android does: starts the wallpaper API stand-in, lets Robolectric create the Application named in
 * the manifest, installs its content providers, resolves the MAIN/LAUNCHER intent through the
 * PackageManager and launches it, runs the main looper, launches each activity the app starts, prints
 * the activity showing and writes a PNG of each screen to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        // StandIns.start(0) runs before the Application is fetched, and the printed number is the
        // port it returns.
        System.out.println("wallpaper API stand-in on 127.0.0.1:" + standin.StandIns.start(0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.farsitel.bazaar.service.UpdateCheckService.BIND"); // no Bazaar store here
        System.out.println("application: " + app.getClass().getName());
        // as Android does at process start: the content providers the manifest declares (firebase's init among them)
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Class.forName loads each declared provider by name; a class that is not a
            // ContentProvider fails the cast and stops the run.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        // screen counts from 1 and numbers the PNG files in launch order. The loop ends once a
        // screen yields no further intent.
        for (int screen = 1; intent != null; screen++) {
            ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            // For an activity-alias, targetActivity names the real class, and that class is the
            // one that must be instantiated; info.name (the alias) is still printed.
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            // The previous screen is paused and stopped before the next one is set up, as when one
            // activity covers another.
            if (shown != null) shown.pause().stop();
            // The resolved intent itself is passed in, so the new activity sees the extras the
            // previous screen put in it.
            shown = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            System.out.println("showing: " + name + " (as " + info.name + ")");
            intent = null;
            // the main looper runs (past the splash delay) until the app starts another activity, at most 10 s
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
                // Reading from the shown activity's shadow consumes the intent, so each start is
                // seen only once.
                intent = shadowOf(shown.get()).getNextStartedActivity();
                if (intent != null && app.getPackageManager().resolveActivity(intent, 0) == null) {
                    System.out.println("system activity (not launched here): " + intent);
                    intent = null;
                }
            }
            // The file name joins the screen number and the simple class name; a second screen
            // io.vada.tamashakadeh.MenuActivity becomes target/start/2-MenuActivity.png.
            screenshot(shown.get(), new File("target/start/" + screen + "-" + name.substring(name.lastIndexOf('.') + 1) + ".png"));
        }
        System.out.println("now showing: " + shown.get().getClass().getName());
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent directories are created on demand, so target/start need not exist beforehand.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
