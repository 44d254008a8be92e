/*
 * Shows a splash image picked at random from the image loader's disk cache while category data
 * loads, then routes to the next screen. Two events must both happen first: a three-second timer
 * and the end of the category load, whether it succeeds or fails. Each sets its own volatile flag
 * and then checks the other, so whichever finishes last calls openNextScreen. openNextScreen reads
 * extras from the launching intent to choose a reminder, push, two-day or default target, with a
 * shared-element transition from the centre button where the platform supports it.
 */
package io.vada.tamashakadeh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.luseen.spacenavigation.CentreButton;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Random;

public class SplashScreenActivity extends Activity {


    private static int splashDelay = 8000;
    private CentreButton centreButton;
    private boolean launched = false;
    String imageUri = "";
    boolean ready = false;
    /**
     * Written from the timer callback and from the category load callback and read by the other
     * side, so both are volatile.
     */
    volatile boolean categoriesLoaded = false;
    volatile boolean delayElapsed = false;
    public int maxImages = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setTranslucentStatus(true);

        // Shared-element transitions exist only from Lollipop, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(createEnterTransition());
            getWindow().setSharedElementReturnTransition(createReturnTransition());
        }

        final ImageView imageView = (ImageView) findViewById(io.vada.hermes.R.id.image);
        // Must run before the disk cache directory is read below; getDiskCache depends on the
        // loader being initialised.
        initImageLoader();


        centreButton = (CentreButton) findViewById(R.id.load_more_button);

        // The timer is posted on the centre button, so it runs on the main thread after three
        // seconds, and it opens the next screen only if the categories are already done.
        centreButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayElapsed = true;
                if (categoriesLoaded) {
                    openNextScreen();
                }
            }
        }, 3 * 1000);

        centreButton.setAutoAnimate(false);
        centreButton.show();

        /**
         * local cache directory
         */
        File directory = ImageLoader.getInstance().getDiskCache().getDirectory();
        /**
         * list of image files in cache directory
         */
        File[] imageFiles = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only cache files named with the send or img prefix and larger than 10,000 bytes
                // count as splash candidates, so small or partial files are not picked.
                return (pathname.getName().startsWith("send") || pathname.getName().startsWith("img")) && pathname.length() > 10000;
            }
        });

        /**
         * if cache directory is empty
         * use assets images
         */
        if (imageFiles.length == 0) {
            // With no candidate in the cache, the bundled asset image is used instead.
            imageUri = "assets://img_default.jpg";
        } else {
            Random random = new Random();
            // nextInt returns a value from 0 to length minus 1, so with 5 candidates the index is
            // between 0 and 4.
            int index = random.nextInt(imageFiles.length);
            File imageFile = imageFiles[index];
            imageUri = Uri.fromFile(new File(imageFile.getPath())).toString();

        }
        // The image loads through the loader's own caches; only completion sets the bitmap, and a
        // failed or cancelled load leaves the image view unchanged.
        ImageLoader.getInstance().loadImage(imageUri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        // The second argument is passed as true. The categories are stored in CustomCache before
        // the flag is set, and an error still sets the flag so the splash never waits forever.
        DataManager.loadCategories(getApplicationContext(), true, new DataManager.CategoryResult() {
            @Override
            public void onSuccess(ArrayList<Category> list) {
                setCategories(list);
                categoriesLoaded = true;
                if (delayElapsed) {
                    openNextScreen();
                }
            }

            @Override
            public void onError(Exception e) {
                categoriesLoaded = true;
                if (delayElapsed) {
                    openNextScreen();
                }
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The splash finishes as soon as it is no longer visible, so leaving the app or starting
        // the next screen removes it from the back stack.
        finish();
    }

    private void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The names of the current cache files are only written to the debug log.
        File[] files = cacheDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            Log.d("Files", "FileName:" + cacheDir.getAbsolutePath() + File.separator + files[i].getName());
        }

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Loader threads run at NORM_PRIORITY minus 2, and LIFO order serves the newest image
        // requests first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SplashScreenActivity.this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheSize(60 * 1024 * 1024) // 60 Mb
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSizePercentage(13)
                .build();

        // The loader is a process-wide singleton, so a second splash in the same process keeps the
        // first configuration.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(config);
        }
    }

    protected void setTranslucentStatus(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setCategories(ArrayList<Category> categories) {
        CustomCache.categories = categories;
    }

    private void openNextScreen() {
        // Left before the delay ended (onStop finishes the splash): nothing opens.
        if (isFinishing()) return;
        try {

            // The centre button is the shared element, matched by the transition name
            // "FloatingButtonTransition" on the target screen.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SplashScreenActivity.this, centreButton, "FloatingButtonTransition");


            // A reminder launch carries the Category to open as a serializable extra and goes
            // straight to GalleryActivity.
            if (getIntent().getBooleanExtra("from_reminder", false)) {
                Category category = (Category) getIntent().getSerializableExtra("category");

                Intent intent = new Intent(SplashScreenActivity.this, GalleryActivity.class);
                intent.putExtra("category", category);

                // startActivity with an options bundle exists only from Jelly Bean; older devices
                // start the same intent without the transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    startActivity(intent, options.toBundle());
                    if (!PreferencesUtil.getInstance(SplashScreenActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent("Notification",
                                "Paid_Notification_From_Reminder", "Notification From Reminder");
                    } else {
                        App.getInstance().trackEvent("Notification",
                                "Notification_From_Reminder", "Notification From Reminder");
                    }
                } else {
                    startActivity(intent);
                    if (!PreferencesUtil.getInstance(SplashScreenActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent("Notification",
                                "Paid_Notification_From_Reminder", "Notification From Reminder");
                    } else {
                        App.getInstance().trackEvent("Notification",
                                "Notification_From_Reminder", "Notification From Reminder");
                    }
                }
            } else if (getIntent().getBooleanExtra("from_push", false)
                    && getIntent().getComponent() != null
                    && SplashScreenActivity.class.getName().equals(getIntent().getComponent().getClassName())) {
                // Only the notification's own intent names this activity itself; the exported
                // launcher alias cannot route to a screen.
                Log.e("push", "from push");
                // A missing category_id extra becomes 0, the first cached category.
                int categoryId = getIntent().getIntExtra("category_id", 0);


                // The id is used as an index into the cached category list; if the lookup throws,
                // the catch below opens the main gallery instead.
                Category category = CustomCache.categories.get(categoryId);
                String deepLink = getIntent().getStringExtra("deep_link");
                Log.e("push", "deeep link: " + deepLink);

                Intent intent = new Intent();
                // The deep_link extra is appended to the package prefix, so a value of
                // "MainGalleryActivity" targets io.vada.tamashakadeh.MainGalleryActivity.
                intent.setClassName("io.vada.tamashakadeh", "io.vada.tamashakadeh." + deepLink);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("category", category);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    startActivity(intent, options.toBundle());
                    if (!PreferencesUtil.getInstance(SplashScreenActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent("Notification",
                                "Paid_Notification_From_Push", "Notification From Push");
                    } else {
                        App.getInstance().trackEvent("Notification",
                                "Notification_From_Push", "Notification From Push");
                    }
                } else {
                    startActivity(intent);
                    if (!PreferencesUtil.getInstance(SplashScreenActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent("Notification",
                                "Paid_Notification_From_Push", "Notification From Push");
                    } else {
                        App.getInstance().trackEvent("Notification",
                                "Notification_From_Push", "Notification From Push");
                    }
                }
            } else if (getIntent().getBooleanExtra("from_2days", false)) {
                // A two-day notification launch opens the main gallery like a normal start, but it
                // is tracked first.
                Intent intent = new Intent(SplashScreenActivity.this, MainGalleryActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (!PreferencesUtil.getInstance(SplashScreenActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent("Notification",
                                "Paid_Notification_From_2daysNotif", "Notification From 2daysNotif");
                    } else {
                        App.getInstance().trackEvent("Notification",
                                "Notification_From_2daysNotif", "Notification From 2daysNotif");
                    }

                    startActivity(intent, options.toBundle());
                } else {
                    if (!PreferencesUtil.getInstance(SplashScreenActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent("Notification",
                                "Paid_Notification_From_2daysNotif", "Notification From 2daysNotif");
                    } else {
                        App.getInstance().trackEvent("Notification",
                                "Notification_From_2daysNotif", "Notification From 2daysNotif");
                    }
                    startActivity(intent);
                }
            } else {
                // A plain launch with none of the routing extras opens the main gallery.
                Intent intent = new Intent(SplashScreenActivity.this, MainGalleryActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        } catch (Exception ex) {
            // Any failure while building or starting the routed intent falls back to the main
            // gallery, without the transition.
            ex.printStackTrace();
            startActivity(new Intent(SplashScreenActivity.this, MainGalleryActivity.class));
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Both shared-element transitions animate the button's bounds over 500 ms with an accelerating
     * curve.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Transition createEnterTransition() {
        ChangeBounds bounds = new ChangeBounds();
        bounds.setDuration(500);
        bounds.setInterpolator(new AccelerateInterpolator());
        return bounds;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Transition createReturnTransition() {
        ChangeBounds bounds = new ChangeBounds();
        bounds.setInterpolator(new AccelerateInterpolator());
        bounds.setDuration(500);
        return bounds;
    }
}
