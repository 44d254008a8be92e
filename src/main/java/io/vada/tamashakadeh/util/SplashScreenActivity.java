/*
 * Shows a splash background taken at random from large cached images, blurred and then sharpened
 * step by step. A progress bar fills over five seconds and then opens `MainGalleryActivity`, while
 * categories load into `CustomCache` in the background. `initImageLoader` must run before the disk
 * cache is listed, because that listing goes through the `ImageLoader` singleton. The `timer`
 * field is assigned by `startProgressTimer` and cancelled in `onDestroy`.
 */
package io.vada.tamashakadeh.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.vada.hermes.R;
import io.vada.tamashakadeh.MainGalleryActivity;
import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Category;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Random;

public class SplashScreenActivity extends Activity {


    /**
     * Only `delay - 3000`, i.e. 5000 ms, is used as the progress duration.
     */
    private static int delay = 8000;

    private ProgressBar progressBar;
    private CountDownTimer timer;


    /**
     * Shared with `startBlurAnimation`, which counts it down by one per tick starting from 20.
     */
    public int blurRadius = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_gallery);

        setTranslucentStatus(true);

        final ImageView image = (ImageView) findViewById(R.id.image);

        progressBar = (ProgressBar) findViewById(ly.img.android.R.id.progressBar);
        initImageLoader();
        // `endsWith("")` is true for every name, so only the size test decides: files larger than
        // 100000 bytes are accepted.
        File[] list = ImageLoader.getInstance().getDiskCache()
                .getDirectory().listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        return name.endsWith("") && file.length() > 100000;
                    }
                });

        // Runs for 8000 - 3000 = 5000 ms, asking for a tick every 1 ms.
        startProgressTimer(delay - 3000, 1);

        long size = 0;
        for (File f : list) {
            size += f.length();
        }

        // Pick a random large cached image as the splash background, or the bundled default
        String imageUri = list.length == 0 ? "assets://img_default.jpg" : Uri.fromFile(new File(list[new Random().nextInt(list.length)].getPath())).toString();


        ImageLoader.getInstance()
                .loadImage(imageUri, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Shows a strongly blurred frame at once with 25 as the third argument;
                        // the animation then redraws from the unblurred bitmap with smaller
                        // values.
                        Bitmap myBlurredBack = Blur.stackBlur(bitmap, 1, 25);
                        image.setImageBitmap(myBlurredBack);
                        startBlurAnimation(bitmap, image);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

        // On success the categories are cached statically; errors are ignored, and the gallery
        // still opens when the timer ends.
        DataManager.loadCategories(this, true, new DataManager.CategoryResult() {
            @Override
            public void onSuccess(ArrayList<Category> categories) {
                setCategories(categories);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Creates the cache directory if needed and logs every file in it. It then builds a 60 MB disk
     * cache and a 2 MB LRU memory cache config. The config is applied only if the loader is not
     * yet initialised, so a later splash keeps the first config.
     */
    private void initImageLoader() {


        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        File[] fileList = cacheDir.listFiles();


        for (int i = 0; i < fileList.length; i++) {
            Log.d("Files", "FileName:" + cacheDir.getAbsolutePath() + File.separator + fileList[i].getName());
        }
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheSize(60 * 1024 * 1024)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSizePercentage(13)
                .build();
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(config);

    }

    @Override
    protected void onDestroy() {
        // Leaving before the timer ends opens nothing.
        timer.cancel();
        super.onDestroy();
    }

    protected void setTranslucentStatus(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * The bar's maximum is the duration in ms, and each tick sets progress to the elapsed time:
     * with 5000 ms and 3000 remaining, progress is 2000.
     */
    private void startProgressTimer(final long duration, long interval) {
        progressBar.setMax((int) duration);
        timer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int) (duration - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                openMainGallery();
            }
        };
        timer.start();
    }

    private void startBlurAnimation(final Bitmap src, final ImageView im) {
        // Lasts 2000 ms with 100 ms ticks. Each tick blurs `src` with `blurRadius - 1` and then
        // decrements, so the values run 19, 18, … down to 1, and ticks after that change nothing.
        new CountDownTimer(2000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (blurRadius > 1){
                    Bitmap myBlurredBack = Blur.stackBlur(src, 1, blurRadius - 1);
                    im.setImageBitmap(myBlurredBack);
                    blurRadius--;
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }


    private void openMainGallery() {
        final Intent intent = new Intent(SplashScreenActivity.this, MainGalleryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    public void setCategories(ArrayList<Category> categories) {
        // Stored in a static field, so the categories outlive this activity.
        CustomCache.categories = categories;
    }

}
