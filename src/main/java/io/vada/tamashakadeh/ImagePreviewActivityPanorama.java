/*
 * Shows one wallpaper from the list held by WallpapersDataHolder in a tilt-driven panorama view,
 * with buttons to favorite, share, download, rate, set as wallpaper and step to neighbours.
 * showWallpaper drives each display: it loads a small cached image, blurs it as a placeholder,
 * then loads the full-size origin image and only then reveals set-as-wallpaper and fetches the
 * rating and related tags. The click handlers change position and currentWallpaper and then call
 * showWallpaper again, which rebinds the next and previous handlers for the new position. A
 * ShowcaseView tutorial advances one control per button click through onClick.
 */
package io.vada.tamashakadeh;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import io.vada.tamashakadeh.adapter.WallpaperCategoriesAdapter;
import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Tag;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.model.WallpaperData;
import io.vada.tamashakadeh.ui.GyroscopeObserver;
import io.vada.tamashakadeh.ui.PanoramaImageView;
import io.vada.tamashakadeh.ui.PromptDialog;
import io.vada.tamashakadeh.ui.SlidingUpPanelLayout;
import io.vada.tamashakadeh.util.Blur;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.LocalStorage;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.RtlGridLayoutManager;
import io.vada.tamashakadeh.util.ShareContent;
import io.vada.tamashakadeh.util.TagStore;
import io.vada.tamashakadeh.util.Toast;
import io.vada.tamashakadeh.util.Util;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Image preview activity
 */
public class ImagePreviewActivityPanorama extends SpentTimeActivity implements View.OnClickListener {
    /**
     * Items of this list also receive rating changes made on this screen, so the list holder sees
     * the new score.
     */
    private ArrayList<Wallpaper> wallpapers;
    private Wallpaper currentWallpaper;
    /**
     * Index of currentWallpaper in wallpapers; every navigation handler changes both together
     * before calling showWallpaper.
     */
    private int position;
    /**
     * Defaults to 1; while it is 1, showWallpaper attaches no next or previous handler.
     */
    private int wallpaperCount = 1;
    /**
     * Cleared by every showWallpaper call and set after the first download report, so each display
     * of a wallpaper reports at most one download.
     */
    private boolean downloadRecorded = false;
    private DonutProgress loadingProgress;
    private RelativeLayout shareLayout, downloadLayout, favoriteLayout, backLayout;
    private ImageView shareIcon, downloadIcon, favoriteIcon, backIcon;
    private Toolbar toolbar;
    /**
     * Counts displays, starting at 1. showWallpaper resets it to 1 on reaching 11, so after the
     * first call it cycles through 2..11. Its remainders pick when the prompt dialog shows and
     * which icon pulses.
     */
    private int clickCounter = 1;
    private TextView setAsWallpaperView;
    private LinearLayout nextLayout, previousLayout;
    private TextView nextText, previousText, titleView, detailView;
    private PanoramaImageView panoramaImageView;
    private ImageView refreshIcon;
    private SlidingUpPanelLayout slidingLayout;
    private ActionBar actionBar;
    private View demoView, bottomBar, contentView;
    private RatingBar ratingBar;
    private DisplayImageOptions displayOptions;
    private ArrayList<Tag> relatedTags;
    private WallpaperCategoriesAdapter relatedAdapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Last value written to the "interacting" preference by showHintSnackbar.
     */
    private int interactionCount = 0;
    /**
     * Full-size bitmap from the most recent completed origin load.
     */
    private Bitmap wallpaperBitmap;
    /**
     * Declared height of the favorite icon. Each pulse animation runs between iconSize - 45 and
     * iconSize.
     */
    private int iconSize;
    private ShowcaseView showcaseView;
    private RecyclerView categoriesRecyclerView;
    /**
     * Next tutorial step for onClick; starts at 0 and rises by one per showcase button click.
     */
    int tutorialStep = 0;

    /**
     * Registered in onResume and unregistered in onPause, so tilt only moves the panorama while
     * the activity is in the foreground.
     */
    private GyroscopeObserver gyroscopeObserver;
    /**
     * Builds the screen only when WallpapersDataHolder has a list. Otherwise it logs and leaves
     * the views without listeners. initViews has to run before any listener is attached, because
     * every listener below uses views it finds. showWallpaper runs after the button handlers
     * exist.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_image_preview_new );
        gyroscopeObserver = new GyroscopeObserver();
        gyroscopeObserver.setMaxRotateRadian(0.3490658503988659);

        App.getInstance().trackScreen("Tamashakadeh_ImagePreviewActivity");
        // Get intent data
        if (getIntent() != null && WallpapersDataHolder.getWallpapers() != null) {
            // The list comes from WallpapersDataHolder, not from the intent. Only the index is read
            // from the extras, under the key "postion".
            wallpapers = WallpapersDataHolder.getWallpapers();
            position = getIntent().getExtras().getInt("postion");
            // Drives the navigation branches in showWallpaper. For example, a count of 1 disables
            // next and previous.
            wallpaperCount = wallpapers.size();
            currentWallpaper = wallpapers.get(position);

        }

        // Check for wallpapers data
        if (wallpapers == null) {
            Log.e("ImagePreviewActivity", "Wallpapers is null!");
        } else {
            // Created before initViews because the related-tags adapter is built around this same
            // list object. showWallpaper later refills it in place and notifies the adapter.
            relatedTags = new ArrayList<>();
            initViews(currentWallpaper);
            new ImageLoaderUtil();
            // These options are reused for every full-size load in this activity, both for display
            // and for download.
            displayOptions = ImageLoaderUtil.initImageLoaderWithLru(getApplicationContext());
            // The toolbar hides at once and the pulsing set-as-wallpaper animation is cleared
            // before the fade, so neither shows over the demo view.
            demoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    App.getInstance().trackEvent("PreviewActivity", "Demo View", "Switch to Demo View");
                    toolbar.setVisibility(View.INVISIBLE);
                    setAsWallpaperView.clearAnimation();
                    new io.vada.tamashakadeh.util.Animation().clearAnimation(setAsWallpaperView);
                    toggleDemoView(demoView, toolbar, bottomBar, contentView,panoramaImageView);
                }
            });
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });

            // Set As Wallpaper click listener
            setAsWallpaperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.getInstance().trackEvent("PreviewActivity", "Set_as_Wallpaper_click ", "Set_as_Wallpaper_click");
                    // Runs first, so an unrated wallpaper gets its default 5 stars before it is
                    // applied.
                    applyDefaultRating();
                    // Destroying the cache before rebuilding it makes getDrawingCache return the
                    // view as drawn now, not a capture from an earlier wallpaper. The bitmap
                    // passed on is the view's current pixels, not the origin file.
                    panoramaImageView.destroyDrawingCache();
                    panoramaImageView.buildDrawingCache();
                    setAsWallpaper(panoramaImageView.getDrawingCache(), getApplicationContext());
                    // Reported as soon as the user taps, whether or not setBitmap later succeeds
                    // on the background thread. Both result callbacks are empty.
                    DataManager.sendSetAsWallpaper( getApplicationContext(), currentWallpaper.getId(), new DataManager.SetAsWallpaperSentResult() {
                        @Override
                        public void onSuccess(int id) {

                        }

                        @Override
                        public void onError( Exception e ) {

                        }
                    });
                }
            });
            // Read after initViews, from the layout params, so it is the height declared in the
            // layout.
            iconSize = favoriteIcon.getLayoutParams().height;

            // Favorite Icon Click listener
            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pulses the icon as feedback before the favorite state flips.
                    new io.vada.tamashakadeh.util.Animation().animateViewSize(favoriteIcon, iconSize - 45, iconSize, 500);
                    LocalStorage.getInstance(getApplicationContext()).open();
                    // Toggles the stored state, and the heart icon is set to match the new state.
                    if (PreferencesUtil.getInstance(getApplicationContext()).isFavorite(currentWallpaper)) {
                        PreferencesUtil.getInstance(getApplicationContext()).removeFavorite(currentWallpaper);
                        favoriteIcon.setImageResource(R.drawable.ic_heart_empty);
                        App.getInstance().trackEvent("PreviewActivity", "Remove from Favorite", "Remove from Favorite clicked");
                    } else {
                        favoriteIcon.setImageResource(R.drawable.ic_heart);
                        PreferencesUtil.addFavorite(currentWallpaper);
                        App.getInstance().trackEvent("PreviewActivity", "Add to Favorite", "Add to Favorite clicked");
                    }
                }
            });

            // Share Icon Click listener
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new io.vada.tamashakadeh.util.Animation().animateViewSize(shareIcon, iconSize - 45, iconSize, 500);
                    App.getInstance().trackEvent("PreviewActivity", "Share_click", "Share_click");
                    applyDefaultRating();
                    // Sharing needs the origin file in the disk cache, keyed by its URL. Until the
                    // full image has loaded, the lookup gives null and a toast is shown instead.
                    File pic = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageOrigin());
                    if (pic != null) {
                        try {
                            // The authority string has to match a FileProvider declared for this
                            // app. getUriForFile throws for files outside its configured paths,
                            // and the catch below only logs that.
                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "io.vada.fileprovider", pic);
                            String shareTitle = getResources().getString(R.string.wallpaper_share_title);
                            String shareText = getResources().getString(R.string.wallpaper_share_content);
                            ShareContent.showImageShareDialog(ImagePreviewActivityPanorama.this, contentUri, shareTitle, shareText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.showCustomToast(getApplicationContext(), "\u0644\u0637\u0641\u0627 \u062a\u0627 \u0627\u062a\u0645\u0627\u0645 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u062a\u0635\u0648\u06cc\u0631 \u0645\u0646\u062a\u0638\u0631 \u0628\u0627\u0634\u06cc\u062f.",1).show();

                    }
                }
            });

            // Download Icon Click Listener
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new io.vada.tamashakadeh.util.Animation().animateViewSize(downloadIcon, iconSize - 45, iconSize, 500);
                    // A missing file only shows a toast. The method still goes on, and loadImage
                    // below fetches the image, with the progress listener showing the ring.
                    File pic = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageOrigin());
                    if( pic == null ) {
                        Toast.showCustomToast(getApplicationContext(), "\u062a\u0635\u0648\u06cc\u0631 \u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0645\u06cc\u200c\u0628\u0627\u0634\u062f.", android.widget.Toast.LENGTH_LONG).show();
                    }
                    App.getInstance().trackEvent("PreviewActivity", "Download_click", "Download_click");
                    applyDefaultRating();
                    // The image is loaded only so that it ends up in the disk cache. The
                    // completion handler copies the cached file itself rather than re-encoding the
                    // decoded bitmap.
                    ImageLoader.getInstance().loadImage(currentWallpaper.getImageOrigin(), null, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            File pic = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageOrigin());

                            // saving file
                            try {
                                // The copy is named after the wallpaper id. Inserting its path
                                // into MediaStore lets the phone's gallery list it.
                                File picFile = Util.copyFileToWallpapers(pic, currentWallpaper.getId() + ".jpg");
                                ContentValues values = new ContentValues();

                                values.put(MediaStore.Images.Media.DATA, picFile.getAbsolutePath());
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // showHintSnackbar reads the "interacting" counter c, shows the
                                // hint while c <= 3, then stores c + 1. The toast checks c + 1 >
                                // 4. So for c = 0..3 only the snackbar shows, and from c = 4 on
                                // only the toast shows. At c = 3 the stored value 4 fails the
                                // toast test.
                                showHintSnackbar();
                                if( PreferencesUtil.getInstance(getApplicationContext()).getIntOrZero("interacting") > 4 ) {
                                    Toast.showCustomToast(getApplicationContext(), "\u062a\u0635\u0648\u06cc\u0631 \u062f\u0631 \u06af\u0627\u0644\u0631\u06cc \u06af\u0648\u0634\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f.", android.widget.Toast.LENGTH_LONG).show();
                                }
                                // Send Download info to server
                                if( !downloadRecorded ) {
                                    DataManager.sendDownload(
                                            getApplicationContext(),
                                            currentWallpaper.getId(),
                                            new DataManager.DownloadSentResult() {
                                                @Override
                                                public void onSuccess(int id) {

                                                }

                                                @Override
                                                public void onError(Exception e) {

                                                }
                                            }
                                    );
                                    downloadRecorded = true;
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Integer percentage. For example, 512 of 2048 gives 51200 / 2048 =
                            // 25.
                            int percent = (current * 100) / total;

                            // An INVISIBLE ring is made visible again. A ring set to GONE stays as
                            // it is here.
                            if (loadingProgress.getVisibility() == View.INVISIBLE) {
                                loadingProgress.setVisibility(View.VISIBLE);
                            }
                            loadingProgress.setProgress(percent);
                        }
                    });
                }
            });

            // Refresh click listener
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the current wallpaper through the full path, which also counts as
                    // another display for clickCounter.
                    showWallpaper();
                }
            });

            // Panel Slide Listener
            slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    Log.i("ImagePreviewActivity", "onPanelSlide, offset " + slideOffset);

                }

                @Override
                public void onPanelExpanded(View panel) {
                    Log.i("ImagePreviewActivity", "onPanelExpanded");
                    // The toolbar fades out when the panel expands and back in when it collapses.
                    // This works because toggleViewVisibility flips whatever state the toolbar is
                    // in.
                    toggleViewVisibility(toolbar);
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    Log.i("ImagePreviewActivity", "onPanelCollapsed");
                    toggleViewVisibility(toolbar);
                }

                @Override
                public void onPanelAnchored( View panel ) {
                    Log.i("ImagePreviewActivity", "onPanelAnchored");
                }

                @Override
                public void onPanelHidden( View panel ) {
                    Log.i("ImagePreviewActivity", "onPanelHidden");
                }
            });

            // Show wallpaper
            showWallpaper();

            // The index k of the tapped item is used both to pick the tag passed to
            // GalleryActivity and to reset the page of TagStore.items at the same index.
            relatedAdapter.setOnTagItemSelectListener(new WallpaperCategoriesAdapter.OnTagItemSelectlistener() {
                @Override
                public void onTagItemSelected(View v, int k) {
                    Intent searchIntent = new Intent(ImagePreviewActivityPanorama.this, GalleryActivity.class);
                    searchIntent.putExtra("tag", (Serializable) relatedTags.get(k));
                    TagStore.items.get(k).setPage(0);
                    startActivity(searchIntent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so sensor updates reach the panorama only between
        // resume and pause.
        gyroscopeObserver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gyroscopeObserver.unregister();
    }

    /**
     * Runs on first display, on refresh and after each navigation step. It resets per-display
     * state, starts the two-stage image load and rebinds navigation for the current position. It
     * then syncs the heart icon and rating listener to currentWallpaper. Title, detail, rating and
     * tags change only when the loads complete, so they lag behind currentWallpaper until then.
     */
    private void showWallpaper() {

        // Periodically show the prompt dialog
        if (clickCounter % 11 == 0) {
            clickCounter = 1;
            if (LocalStorage.getInstance(this).isPromptEnabled()) {
            }
        }
        // Only a value of 6 reaches here in a cycle. With prompts disabled, the counter resets to
        // 1. With prompts enabled and not yet shown, the dialog opens.
        if (clickCounter % 6 == 0 && clickCounter % 11 != 0) {
            if (!LocalStorage.getInstance(this).isPromptEnabled()) {
                clickCounter = 1;
            } else if (!LocalStorage.getInstance(this).isPromptShown()) {
                new PromptDialog(this).show();
            }
        }
        clickCounter++;
        // A new display may report its own download once.
        downloadRecorded = false;

        // The ring starts at 0 for each new display, replacing any state from the previous
        // wallpaper.
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.setProgress(0);

        // Choose which item should load
        String loadItem = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageSmall()) != null ?
                currentWallpaper.getImageSmall() : currentWallpaper.getImageXSmall();

        // Manage wallpaper set visibility
        io.vada.tamashakadeh.util.Animation animationHelper = new io.vada.tamashakadeh.util.Animation();
        animationHelper.clearAnimation(setAsWallpaperView);
        // Hidden until the full image arrives, so the user cannot apply the blurred placeholder as
        // a wallpaper.
        setAsWallpaperView.setVisibility(View.INVISIBLE);
        refreshIcon.setVisibility(View.INVISIBLE);
        // Stops the loader's running tasks, including any still working for the previously shown
        // wallpaper, before the new loads start.
        ImageLoader.getInstance().stop();
        ImageLoader.getInstance().displayImage(loadItem, panoramaImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // If the placeholder fails, the full image is never requested. The refresh icon is
                // the only way to retry.
                refreshIcon.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {

                    //blurrimg
                    Bitmap blurred = Blur.stackBlur(loadedImage, 1, 20);
                    panoramaImageView.setImageBitmap(blurred);
                    // Text is updated only once the placeholder has loaded. Until then the
                    // previous wallpaper's title and detail remain.
                    titleView.setText(currentWallpaper.getMainTitle());
                    detailView.setText(currentWallpaper.getSubTitle());
                    // Load realy wallpaper to show
                    ImageLoader.getInstance().loadImage(currentWallpaper.getImageOrigin(), null, displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The blurred placeholder stays on screen, and the refresh icon offers
                            // a retry of the whole sequence.
                            loadingProgress.setVisibility(View.GONE);
                            loadingProgress.setProgress(0);
                            refreshIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            panoramaImageView.setImageBitmap(loadedImage);



                            loadingProgress.setVisibility(View.GONE);
                            loadingProgress.setProgress(0);
                            refreshIcon.setVisibility(View.INVISIBLE);
                            // From here on, set-as-wallpaper is usable and animated.
                            setAsWallpaperView.setVisibility(View.VISIBLE);
                            wallpaperBitmap = loadedImage;
                            io.vada.tamashakadeh.util.Animation animationHelper = new io.vada.tamashakadeh.util.Animation();
                            animationHelper.setResourceAnimation(setAsWallpaperView,getApplicationContext());
                            // clickCounter is read when this load completes, not when it started.
                            // With values cycling 2..11, share pulses at 3, 6 and 9, favorite at 4
                            // and 8, and download at 5 and 10.
                            if (clickCounter % 3 == 0) {
                                animationHelper.animateViewSize(shareIcon, iconSize - 45, iconSize, 700);
                            }
                            if (clickCounter % 4 == 0) {
                                animationHelper.animateViewSize(favoriteIcon, iconSize - 45, iconSize, 700);
                            }
                            if (clickCounter % 5 == 0) {
                                animationHelper.animateViewSize(downloadIcon, iconSize - 45, iconSize, 700);
                            }
                            // Rating and related tags are requested only after the full image has
                            // loaded, so a failed origin load leaves the previous values.
                            DataManager.loadWallpaperData(
                                    getApplicationContext(),
                                    currentWallpaper,
                                    new DataManager.WallpaperDataResult() {
                                        @Override
                                        public void onSuccess(WallpaperData wallpaperInfo) {
                                            Log.e("ImagePreviewActivity", "" + wallpaperInfo.getRate());
                                            setRating(wallpaperInfo.getRate());
                                            //Related Tags
                                            if(wallpaperInfo.getTags().size() > 0){
                                                if(relatedTags.size() > 0)
                                                    relatedTags.clear();
                                                relatedTags.addAll(wallpaperInfo.getTags());
                                                // the answer comes on the network thread
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        relatedAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError( Exception e ) {
                                            e.printStackTrace();
                                        }
                                    }
                            );
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            int percent = (current * 100) / total;

                            if (loadingProgress.getVisibility() == View.INVISIBLE) {
                                loadingProgress.setVisibility(View.VISIBLE);
                            }
                            loadingProgress.setProgress(percent);
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Manage next next and previous pages
        if (wallpaperCount != 1) {
            if (position == 0) {
                previousLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        // From the first item, previous goes to index 1 when there are two items,
                        // otherwise to the last item. For example, with 5 items it goes to 4, and
                        // with 2 items it goes to 1.
                        if( wallpaperCount < 3 ) {
                            position = 1;
                        } else {
                            position = wallpaperCount -1;
                        }
                        currentWallpaper = wallpapers.get(position);
                        showWallpaper();
                    }
                });

                nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        App.getInstance().trackEvent("PreviewActivity", "Next_click", "Next_click");
                        position++;
                        currentWallpaper = wallpapers.get(position);

                        showWallpaper();
                    }
                });
            } else if (position == wallpaperCount - 1) {
                previousLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        App.getInstance().trackEvent("PreviewActivity", "Previous_click", "Previous_click");
                        position--;
                        currentWallpaper = wallpapers.get(position);
                        showWallpaper();
                    }
                });

                nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        // From the last item, next wraps to the first.
                        position = 0;
                        currentWallpaper = wallpapers.get(position);
                        showWallpaper();
                    }
                });
            } else {
                previousLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        position--;
                        currentWallpaper = wallpapers.get(position);
                        showWallpaper();
                    }
                });

                nextLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        position++;
                        currentWallpaper = wallpapers.get(position);
                        showWallpaper();
                    }
                });
            }
        }

        // Determine is current wallpaper is favorite or not??
        if ( isFavorite() ) {
            favoriteIcon.setImageResource(R.drawable.ic_heart);

        } else {
            favoriteIcon.setImageResource(R.drawable.ic_heart_empty);

        }

        // The listener is set again on every show and replaces the previous one. Only the user's
        // own changes are stored and sent, not the rating that setRating shows.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                // Rating 0 is ignored. The local score keeps half stars, but the request sends the
                // integer part, so 3.5 is stored as 3.5 and sent as 3.
                if (rating != 0 && fromUser) {
                    currentWallpaper.setScore(rating);
                    // Every list entry with the same id is updated, so duplicates of a wallpaper
                    // in the list stay consistent.
                    for (int i = 0; i < wallpaperCount; i++) {
                        if (wallpapers.get(i).getId() == currentWallpaper.getId()) {
                            wallpapers.get(i).setScore(currentWallpaper.getScore());
                        }
                    }
                    DataManager.rateWallpaper(getApplicationContext(),
                            currentWallpaper,
                            (int) rating,
                            new DataManager.RateResult() {
                                @Override
                                public void onSuccess(
                                        Wallpaper wallpaper,
                                        int rate
                                ) {
                                    // Do nothing for now!
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                }
            }
        });
    }

    /**
     * Only an unrated wallpaper (rating 0) gets 5 stars. The bar is set, and the rating listener
     * installed by showWallpaper is called as for the user's own rating, so it stores 5 and sends it.
     */
    private void applyDefaultRating(){
        if( currentWallpaper.getScore() == 0 ) {
            // setRating from code reports fromUser as false, which the listener ignores. The call
            // below passes true so the default is stored and sent.
            ratingBar.setRating(5.0f);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 5.0f, true);
        }
    }


    /**
     * Sets the given picture as wallpaper on a background thread.
     *
     * @param source  picture that should changed to set as wallpaper
     * @param context context of application
     */
    public void setAsWallpaper(final Bitmap source, final Context context) {
        // setBitmap does blocking file and binder work, so it runs on a new thread. UI feedback is
        // posted back with runOnUiThread.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Screen size is read up front and passed to suggestDesiredDimensions after the
                // bitmap is set.
                DisplayMetrics metrix = new DisplayMetrics();
                ImagePreviewActivityPanorama.this.getWindowManager().getDefaultDisplay().getMetrics(metrix);
                int screenHeight = metrix.heightPixels;
                int screenWidth = metrix.widthPixels;

                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                try {
                    // Sets the x and y offsets to 0 for this activity's window.
                    wallpaperManager.setWallpaperOffsets(getWindow().getDecorView().getWindowToken(), 0.f, 0);

                    wallpaperManager.setBitmap(source);
                    // The snackbar and toast are posted only after setBitmap. If setBitmap throws
                    // an IOException, they do not appear.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHintSnackbar();
                            if( PreferencesUtil.getInstance(context).getIntOrZero("interacting") > 4 ) {
                                Toast.showCustomToast(getApplicationContext(), getString(R.string.wallpaper_changed), android.widget.Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Runs after setBitmap and after the UI feedback has been posted. It is
                    // skipped if setBitmap throws.
                    wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }

    /**
     * Toggle the demo view and fade the surrounding views in the opposite direction.
     */
    private void toggleDemoView(final View demoView,final View visibilityView,final View visibilityViewCont, final View contentView, final ImageView panoramaImageView ) {
        // The visibility captured here decides every branch below, because the live value changes
        // while the animations run. If the demo is INVISIBLE, it fades in while toolbar, bottom
        // bar and content fade out and the panel is hidden. If it is VISIBLE, the opposite happens
        // and the panel returns collapsed.
        final int visibility = demoView.getVisibility();
        final AlphaAnimation demoVisibility, contentVisibility;
        if( demoView.getVisibility() == View.VISIBLE ) {
            demoVisibility = new AlphaAnimation(1.0f, 0.0f);
            contentVisibility = new AlphaAnimation(0.0f, 1.0f);
        } else {
            demoVisibility = new AlphaAnimation(0.0f, 1.0f);
            contentVisibility = new AlphaAnimation(1.0f, 0.0f);
        }
        // Both fades last 500 ms and start together, because the second one is launched from the
        // first one's start callback.
        demoVisibility.setDuration(500);
        demoVisibility.setRepeatMode(Animation.REVERSE);
        contentVisibility.setDuration(500);
        contentVisibility.setRepeatMode(Animation.REVERSE);

        demoView.startAnimation(demoVisibility);
        final AlphaAnimation panelAnimation = contentVisibility;
        demoVisibility.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if( visibility == View.INVISIBLE ) {
                    demoView.setVisibility(View.VISIBLE);
                }
                visibilityView.startAnimation(panelAnimation);
                visibilityViewCont.startAnimation(panelAnimation);
                // The panel is collapsed before the fade so it is not left expanded while the
                // surrounding views go.
                if( slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED ) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

                contentView.startAnimation(panelAnimation);
                panelAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // When entering demo mode, the surrounding views and the panel are hidden
                        // as soon as their fade starts.
                        if( visibility == View.INVISIBLE ) {
                            visibilityViewCont.setVisibility(View.INVISIBLE);
                            visibilityView.setVisibility(View.INVISIBLE);
                            contentView.setVisibility(View.INVISIBLE);
                            if( slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN ) {
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                            }

                        }

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Leaving demo mode restores the toolbar, bottom bar and content, and a
                        // hidden panel comes back collapsed.
                        if( visibility == View.VISIBLE ) {
                            visibilityView.setVisibility(View.VISIBLE);
                            if( slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN ) {
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                            visibilityViewCont.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.VISIBLE);
                        } else {
                            // Entering demo mode ends with the surrounding views GONE and the
                            // panel HIDDEN. An expanded panel is collapsed before it is hidden.
                            contentView.setVisibility(View.GONE);


                            if( slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ) {
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                            if( slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN ) {
                                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                            }
                            visibilityView.setVisibility(View.GONE);
                            visibilityViewCont.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The demo view ends in the opposite of its captured state.
                if( visibility == View.VISIBLE ) {
                    demoView.setVisibility(View.INVISIBLE);
                } else {
                    demoView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * initToolbar must run first, because backIcon is looked up inside the toolbar it finds. The
     * panorama view gets the gyroscope observer here, which onCreate creates before calling this
     * method.
     */
    private void initViews( Wallpaper currentWallpaper ) {

        initToolbar();
        backIcon = (ImageView) toolbar.findViewById(R.id.backIcon);
        favoriteIcon = (ImageView) findViewById(R.id.favoriteIcon);
        downloadIcon = (ImageView) findViewById(R.id.downloadIcon);
        shareIcon = (ImageView) findViewById(R.id.shareIcon);
        setAsWallpaperView = (TextView) findViewById(R.id.setAsWallpaper);
        panoramaImageView = (PanoramaImageView) findViewById(R.id.imageViewTouch);
        panoramaImageView.setGyroscopeObserver(gyroscopeObserver);
        loadingProgress = (DonutProgress) findViewById(R.id.circleProgress);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        demoView = findViewById(R.id.demoView);
        bottomBar = findViewById(R.id.bottomBar);
        contentView = findViewById(R.id.content);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // Change rating bar color
        LayerDrawable ratingStars = (LayerDrawable) ratingBar.getProgressDrawable();
        ratingStars.getDrawable(2).setColorFilter(Util.getColorCompat(getApplicationContext(), R.color.QuinaryLightColor), PorterDuff.Mode.SRC_ATOP);
        ratingStars.getDrawable(0).setColorFilter(Util.getColorCompat(getApplicationContext(), R.color.PrimaryDarkColor), PorterDuff.Mode.SRC_ATOP);
        ratingStars.getDrawable(1).setColorFilter(Util.getColorCompat(getApplicationContext(), R.color.QuinaryLightColor), PorterDuff.Mode.SRC_ATOP);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        downloadLayout = (RelativeLayout) findViewById(R.id.downloadLayout);
        favoriteLayout = (RelativeLayout) findViewById(R.id.favoriteLayout);
        backLayout = (RelativeLayout) findViewById(R.id.backIconLayout);
        nextLayout = (LinearLayout) findViewById(R.id.nextLayout);
        previousLayout = (LinearLayout) findViewById(R.id.previousLayout);
        nextText = (TextView) findViewById(R.id.nextText);
        previousText = (TextView) findViewById(R.id.previousText);
        titleView = (TextView) findViewById(R.id.wallpaperTitle);
        detailView = (TextView) findViewById(R.id.wallpaperDetail);

        Util.applyFont(getApplicationContext(), setAsWallpaperView, previousText, nextText, titleView, detailView);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        // The activity itself is the button listener, so each tutorial button click runs onClick.
        // singleShot records the showcase under this id, so it appears only once.
        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(findViewById(R.id.favoriteLayout)))
                .setOnClickListener(this)
                .singleShot(42L)
                .setStyle(R.style.CustomShowcaseTheme2)
                .build();
        showcaseView.setAnimationCacheEnabled(false);
        showcaseView.setContentTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0628\u0647 \u0639\u0644\u0627\u0642\u0647\u200c\u0645\u0646\u062f\u06cc\u200c\u0647\u0627");
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.setButtonText("\u0628\u0639\u062f\u06cc");
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12 dp converted to pixels. For example, a density of 2.0 gives 24.
        final int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
        showcaseView.setButtonPosition(params);
        // Posted so the showcase has been laid out and has a size. For example, at 1080 by 1920
        // with margin 24, the left margin is (int)(540 - 74.4) = 465 and the top is 960 + 120 =
        // 1080. The right margin is 24 and the bottom is 72.
        showcaseView.post(new Runnable() {
            @Override
            public void run() {
                params.setMargins((int) (showcaseView.getWidth() / 2 - 3.1 * margin), (showcaseView.getHeight() / 2) + margin * 5, margin, margin * 3);
                showcaseView.setButtonPosition(params);
            }
        });

        slidingLayout.setShadowHeight(0);

        // Similar wallpaper recycle view
        categoriesRecyclerView = (RecyclerView) findViewById(R.id.wallpaperCategoriesRecyclerView);
        // Related tags are shown in a four-column grid.
        RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(ImagePreviewActivityPanorama.this, 4);
        categoriesRecyclerView.setHasFixedSize(true);
        categoriesRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter holds the same relatedTags list that showWallpaper refills before calling
        // notifyDataSetChanged.
        relatedAdapter = new WallpaperCategoriesAdapter(
                getApplicationContext(),
                relatedTags
        );
        categoriesRecyclerView.setAdapter(relatedAdapter);
    }

    /**
     * Set current rating for current wallpaper
     *
     * @param rating current wallpaper rate
     */
    private void setRating(double rating) {
        // Called from the wallpaper-data callback. Because the change does not come from the user,
        // the rating listener does not store or resend it.
        ratingBar.setRating((float) rating);
    }

    private boolean isFavorite() {
        return PreferencesUtil.getInstance(ImagePreviewActivityPanorama.this).isFavorite(currentWallpaper);
    }

    /**
     * Shows the hint snackbar for the first four calls, while the stored count is 0..3, and
     * increments the count on every call. The 6000 is passed as a custom duration in milliseconds.
     */
    private void showHintSnackbar() {
        if( PreferencesUtil.getInstance(ImagePreviewActivityPanorama.this).getIntOrZero("interacting") <=3 ) {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, Html.fromHtml(getResources().getString(R.string.snackbar)), 6000);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor( Util.getColorCompat(ImagePreviewActivityPanorama.this, R.color.actionbarBlackTrancparence));
            // snackbar_text is the support library's id for the text view inside a Snackbar.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(12);
            textView.setMaxLines(5);
            Util.applyFont(this,textView);
            snackbar.show();
        }
        interactionCount = PreferencesUtil.getInstance(getApplicationContext()).getIntOrZero("interacting") + 1;
        PreferencesUtil.getInstance(getApplicationContext()).setIntPref("interacting",interactionCount);
    }

    /**
     * Initialize toolbar and assign as toolbar
     */
    private void initToolbar() {
        // Toolbar insets and padding are cleared so custom toolbar content can span its full
        // width.
        toolbar = (Toolbar) findViewById(R.id.image_preview_toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setPadding( 0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void onClick(final View view) {
        // Each click moves the highlight to the next control. At step 6 the showcase is hidden,
        // and higher step values match no case.
        switch (tutorialStep){
            // The showcase first targets the favorite button. The first click moves it to share,
            // then come download, set as wallpaper, previous, next and rating.
            case 0:
                showcaseView.setContentTitle("\u0627\u0631\u0633\u0627\u0644 \u0628\u0631\u0627\u06cc \u062f\u0648\u0633\u062a\u0627\u0646");
                showcaseView.setShowcase(new ViewTarget(shareLayout),true);
                break;
            case 1:
                showcaseView.setContentTitle("\u0630\u062e\u06cc\u0631\u0647 \u062a\u0635\u0648\u06cc\u0631 \u062f\u0631 \u06af\u0627\u0644\u0631\u06cc \u06af\u0648\u0634\u06cc");
                showcaseView.setShowcase(new ViewTarget(downloadLayout),true);
                break;
            case 2:
                showcaseView.setContentTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u0628\u0631\u0627\u06cc \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647");
                // Set-as-wallpaper is shown and animated here so the highlighted control is on
                // screen even before the full image has loaded.
                setAsWallpaperView.setVisibility(View.VISIBLE);
                io.vada.tamashakadeh.util.Animation animationHelper = new io.vada.tamashakadeh.util.Animation();
                animationHelper.setResourceAnimation(setAsWallpaperView,getApplicationContext());
                showcaseView.setShowcase(new ViewTarget(setAsWallpaperView),true);
                break;
            case 3:
                showcaseView.setContentTitle("\u062a\u0635\u0648\u06cc\u0631 \u0642\u0628\u0644\u06cc");
                showcaseView.setShowcase(new ViewTarget(previousLayout),true);
                break;
            case 4:
                showcaseView.setContentTitle("\u062a\u0635\u0648\u06cc\u0631 \u0628\u0639\u062f\u06cc");
                showcaseView.setShowcase(new ViewTarget(nextLayout),true);
                break;
            case 5:
                showcaseView.setContentTitle("\u062b\u0628\u062a \u0627\u0645\u062a\u06cc\u0627\u0632 \u0628\u0631\u0627\u06cc \u0639\u06a9\u0633");
                showcaseView.setShowcase(new ViewTarget(ratingBar),true);
                showcaseView.setButtonText("\u062a\u0627\u06cc\u06cc\u062f");
                break;
            case 6:
                showcaseView.hide();
                break;
        }
        // Incremented on every click, including after step 6.
        tutorialStep++;
    }

    private void toggleViewVisibility(final View view ) {
        // The state captured here decides both callbacks. A VISIBLE view fades from 1 to 0 over
        // 200 ms and ends INVISIBLE. An INVISIBLE view is made visible at the start, fades from 0
        // to 1 and ends VISIBLE. A GONE view stays GONE until the end, when it becomes VISIBLE.
        final int visibility = view.getVisibility();
        final AlphaAnimation fadeOut, fadeIn;
        if( view.getVisibility() == View.VISIBLE ) {
            fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeIn = new AlphaAnimation(0.0f, 1.0f);
        } else {
            fadeOut = new AlphaAnimation(0.0f, 1.0f);
            fadeIn = new AlphaAnimation(1.0f, 0.0f);
        }
        fadeOut.setDuration(200);
        fadeOut.setRepeatMode(Animation.REVERSE);
        fadeIn.setDuration(200);
        fadeIn.setRepeatMode(Animation.REVERSE);

        view.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if( visibility == View.INVISIBLE ) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if( visibility == View.VISIBLE ) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
