/*
 * While the ELASTIC flag is set, each alarm picks one stored category id at random and sets a
 * random wallpaper from it. Id 0 draws from the locally stored favourites on a new thread. Any
 * other id, or -1 when the list is empty, loads the first page of that category by date through
 * DataManager. Both paths end in setWallpaper, which loads the image synchronously and hands it to
 * UserPresentBroadcastReceiver.
 */
package io.vada.tamashakadeh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * The repeating elastic-wallpaper alarm: while ELASTIC is on, takes a random wallpaper of one of the
 * ELASTIC_CATEGORIES (id 0 = the favourites, none chosen = the main gallery) and sets it.
 */
public class ElasticWallpaparChangeReceiver extends BroadcastReceiver {
    public static String elasticAction = "io.vada.tamashakadeh.elastic";
    private static final Random random = new Random();

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        PreferencesUtil prefs = PreferencesUtil.getInstance(appContext);
        if (!elasticAction.equals(intent.getAction()) || !prefs.getFlag("ELASTIC"))
            return;
        ArrayList<Integer> ids = prefs.getIntegerList("ELASTIC_CATEGORIES");
        // Example: stored ids [0, 4] give 0 or 4 with equal chance; an empty list gives -1.
        int categoryId = ids.isEmpty() ? -1 : ids.get(random.nextInt(ids.size()));
        if (categoryId == 0) {
            final ArrayList<Wallpaper> favorites = prefs.getFavoriteWallpapers();
            if (!favorites.isEmpty()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setWallpaper(appContext, favorites.get(random.nextInt(favorites.size())));
                    }
                }).start();
            }
            // With no favourites nothing is set, and the gallery is not tried instead.
            return;
        }
        // Only the id comes from the preferences; the other constructor values are fixed.
        Category category = new Category(categoryId, "", "", "#ffffff", "", 0, 1);
        DataManager.loadWallpapers(category, 1, false, appContext, DataManager.Order.ORDER_BY_DATE, new DataManager.WallpaperResult() {
            @Override
            public void onSuccess(ArrayList<Wallpaper> wallpapers) {
                if (!wallpapers.isEmpty())
                    setWallpaper(appContext, wallpapers.get(random.nextInt(wallpapers.size())));
            }

            @Override
            public void onError(Exception e) {
                // A failed load is only logged; the current wallpaper stays.
                e.printStackTrace();
            }
        });
    }

    /** Runs off the main thread: loads the image and makes it the wallpaper. */
    static void setWallpaper(Context context, Wallpaper wallpaper) {
        // initImageLoaderWithMd5 first sets up the loader if this process has not yet done so,
        // since the alarm can fire with no screen open. A failed load returns null and is skipped.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(wallpaper.getImageOrigin(), ImageLoaderUtil.initImageLoaderWithMd5(context));
        if (bitmap != null)
            new UserPresentBroadcastReceiver().applyWallpaper(bitmap, context);
    }
}
