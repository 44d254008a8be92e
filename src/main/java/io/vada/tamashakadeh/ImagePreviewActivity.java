/*
 * Shows one wallpaper from a list held by WallpapersDataHolder. It first shows a blurred small
 * image, then the original or HD image, and lets the user page through the list, rate, favourite,
 * share, download, edit or apply the image as the device wallpaper. onCreate wires most listeners
 * once, while loadCurrentWallpaper runs again for every wallpaper shown and rebinds the
 * previous/next buttons for the new position. Share, download, set-as-wallpaper and edited-photo
 * results are gated on PreferencesUtil.shouldShowAd(): when it is true a PaymentHelper payment
 * flow is shown instead of the action. currentWallpaper, position, visitCount and downloadRecorded
 * are state shared between the load path and the click handlers, and a ShowcaseView tour steps
 * through the controls via this activity's onClick.
 */
package io.vada.tamashakadeh;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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
import io.vada.tamashakadeh.purchase.PaymentHelper;
import io.vada.tamashakadeh.ui.OptionPhoto;
import io.vada.tamashakadeh.ui.SlidingUpPanelLayout;
import io.vada.tamashakadeh.util.Animation;
import io.vada.tamashakadeh.util.Blur;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.RtlGridLayoutManager;
import io.vada.tamashakadeh.util.ShareContent;
import io.vada.tamashakadeh.util.Toast;
import io.vada.tamashakadeh.util.Util;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements View.OnClickListener so the ShowcaseView built in initViews can route its button
 * presses to onClick, which advances the tour.
 */
public class ImagePreviewActivity extends SpentTimeActivity implements View.OnClickListener {
    private DonutProgress downloadProgress;
    /**
     * The same list instance returned by WallpapersDataHolder, so scores written by
     * CustomRateListener change its entries in place.
     */
    private ArrayList<Wallpaper> wallpapers;
    private Wallpaper currentWallpaper;
    /**
     * Index of currentWallpaper in wallpapers; the previous/next listeners move it and then call
     * loadCurrentWallpaper.
     */
    private int position;
    private View viewToggleButton;
    private View footerPanel;
    private View headerPanel;
    private RatingBar ratingBar;
    private TextView categoryText;
    private TextView nameText;
    private LinearLayout nextButton;
    private LinearLayout previousButton;
    private ShowcaseView showcaseView;
    private CoordinatorLayout coordinatorLayout;
    private DisplayImageOptions displayOptions;
    private Bitmap currentBitmap;
    /**
     * Favourite button height taken from its layout params, read once in onCreate and reused as
     * the full size for the pulse animations of the favourite, share and download buttons.
     */
    private int imageHeight;
    private RecyclerView tagsRecyclerView;
    /**
     * The same list instance is handed to tagsAdapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private ArrayList<Tag> tags;
    private WallpaperCategoriesAdapter tagsAdapter;
    private TextView descriptionText;
    private TextView detailText;
    private TextView infoText;
    private ImageView editButton;
    /**
     * Registered only when onCreate found a wallpaper list, so onDestroy checks it for null before
     * unregistering.
     */
    private BroadcastReceiver photoEditReceiver;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private ImageView wallpaperImage;
    private ImageView errorImage;

    private PhotoViewAttacher photoAttacher;
    private TextView setWallpaperButton;
    private ImageView backButton;

    private LinearLayout hintLayout;
    private ImageView favoriteButton;
    private RelativeLayout shareContainer;
    private ImageView downloadButton;
    private RelativeLayout downloadContainer;
    private RelativeLayout favoriteContainer;
    private ImageView shareButton;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Size of the wallpaper list; it stays 1 when no list was found, and a value of 1 leaves the
     * previous/next buttons without listeners.
     */
    private int wallpaperCount = 1;
    /**
     * Set after the first download of the current wallpaper is reported and cleared by
     * loadCurrentWallpaper, so repeated downloads send one report per visit to a wallpaper.
     */
    private boolean downloadRecorded = false;

    /**
     * Counter bumped on every loadCurrentWallpaper call; its value picks which action button
     * pulses once the full image arrives (multiples of 3, 4 and 5). It is reset at multiples of
     * 11, and at multiples of 6 when shouldShowAd() is false.
     */
    private int visitCount = 1;
    /**
     * Holds the last value written to the "interacting" preference by showInteractionHint.
     */
    private int interactionCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Creates or fetches the PaymentHelper for this activity up front; the paywalled handlers,
        // onActivityResult and onDestroy all use the same getInstance call.
        PaymentHelper.getInstance(this);
        // shouldShowAd() returning false is treated as the paid state throughout this class, so
        // those users are tracked under a separate screen name.
        if (!PreferencesUtil.getInstance(this)
                .shouldShowAd())
            App.getInstance().trackScreen("Paid_Tamashakadeh_ImagePreviewActivity");
        else
            App.getInstance().trackScreen("Tamashakadeh_ImagePreviewActivity");

        // The list comes from a static holder, not from the intent; the intent only carries the
        // index under the extra key "postion". If the holder returns null, only the layout is set.
        if (getIntent() != null && WallpapersDataHolder.getWallpapers() != null) {
            wallpapers = WallpapersDataHolder.getWallpapers();
            position = getIntent().getExtras().getInt("postion");
            wallpaperCount = wallpapers.size();
            currentWallpaper = wallpapers.get(position);
        }
        // Without a list no views are looked up and no listeners are set, so the handlers below
        // never run.
        if (wallpapers == null) {
            Log.e("ImagePreviewActivity", "Wallpapers is null!");
        } else {

            // tags must exist before initViews, which passes this list to the tags adapter.
            tags = new ArrayList<>();
            initViews(currentWallpaper);
            new ImageLoaderUtil();
            // displayOptions is needed by the full-image and download loads, so it is set before
            // the first loadCurrentWallpaper call further down.
            displayOptions = ImageLoaderUtil.initImageLoaderWithLru(getApplicationContext());

            // The demo-view button is tracked by paid state, then toggles the overlay.
            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                            .shouldShowAd())
                        App.getInstance().trackEvent("PreviewActivity", "Paid_Demo_View", "Switch to Demo View");
                    else
                        App.getInstance().trackEvent("PreviewActivity", "Demo_View", "Switch to Demo View");
                    // The toolbar is hidden at once and the set-wallpaper button's animation is
                    // stopped before the cross-fade starts.
                    toolbar.setVisibility(View.INVISIBLE);
                    setWallpaperButton.clearAnimation();
                    new Animation().clearAnimation(setWallpaperButton);
                    toggleOverlay(viewToggleButton, toolbar, footerPanel, headerPanel, wallpaperImage);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Opens EditorPhotoActivity with a local file path of the displayed image; the result
            // arrives later through the "io.vada.photoedit" broadcast handled below.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                            .shouldShowAd())
                        App.getInstance().trackEvent("ImagePreviewActivity", "Paid_photo_edit_Clicked", "Tamashakadeh paid photo edit clicked");
                    else
                        App.getInstance().trackEvent("ImagePreviewActivity", "photo_edit_Clicked", "Tamashakadeh photo edit clicked");
                    try {
                        Intent intent = new Intent(ImagePreviewActivity.this, EditorPhotoActivity.class);
                        // Edits the HD image only when HD is enabled in preferences and the
                        // wallpaper has an HD version, otherwise the original. This matches the
                        // URL used for the full-image load, which is the key under which the file
                        // sits in the disk cache.
                        String imgUrl = PreferencesUtil.getInstance(getApplicationContext()).isHdEnabled() && currentWallpaper.isHd() ? currentWallpaper.getImageHd() : currentWallpaper.getImageOrigin();
                        File file;
                        // The editor needs the file on disk, so a null cache lookup means loading
                        // has not finished and a custom toast is shown instead of starting the
                        // editor.
                        file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
                        if (file != null) {
                            intent.putExtra("image_uri", file.getPath());
                            startActivity(intent);
                        } else {
                            Toast.showCustomToast(getApplicationContext(), "لطفا تا اتمام بارگذاری تصویر منتظر باشید.", android.widget.Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            setWallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When ads are shown, the payment flow replaces the action; share and download
                    // use the same gate.
                    if (PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()) {
                        try {
                            App.getInstance().trackEvent("PreviewActivity", "SetAsWallpaper_Clicked", "Tamashakadeh set as wallpaper click");
                            PaymentHelper.getInstance(ImagePreviewActivity.this).showPayment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        App.getInstance().trackEvent("PreviewActivity", "Paid_SetAsWallpaper_Click ", "Tamashakadeh set as wallpaper click");
                        // A wallpaper that has never been scored (score 0.0) is rated 5 as a side
                        // effect of applying it; see applyDefaultRating.
                        applyDefaultRating();
                        // Rebuilding the drawing cache captures what the ImageView currently
                        // renders, so the wallpaper is the view's pixels at view size, including
                        // zoom or crop, not the downloaded file. The button is only made visible
                        // once the full image has loaded, or by the tour.
                        wallpaperImage.destroyDrawingCache();
                        wallpaperImage.buildDrawingCache();
                        setAsWallpaper(wallpaperImage.getDrawingCache(), getApplicationContext());
                        // The daily counter is bumped locally; the server report that follows
                        // ignores both success and failure.
                        PreferencesUtil.getInstance(getApplicationContext()).incrementSetAsWallpaperDaily();
                        DataManager.sendSetAsWallpaper(getApplicationContext(), currentWallpaper.getId(), new DataManager.SetAsWallpaperSentResult() {
                            @Override
                            public void onSuccess(int id) {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }
                }
            });
            // Read from layout params during onCreate, before layout runs, so this is the height
            // given in the layout rather than a measured size.
            imageHeight = favoriteButton.getLayoutParams().height;
            favoriteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pulses the heart between imageHeight - 45 and imageHeight over 500 ms; with
                    // a height of 120 those values are 75 and 120.
                    new Animation().animateViewSize(favoriteButton, imageHeight - 45, imageHeight, 500);
                    PreferencesUtil.getInstance(getApplicationContext()).getFavoriteWallpapers();
                    // Toggles the favourite state: an existing favourite is removed and the icon
                    // emptied, otherwise it is added and the icon filled. addFavorite is called
                    // statically, while the other calls go through the instance.
                    if (PreferencesUtil.getInstance(getApplicationContext()).isFavorite(currentWallpaper)) {
                        PreferencesUtil.getInstance(getApplicationContext()).removeFavorite(currentWallpaper);
                        favoriteButton.setImageResource(R.drawable.ic_heart_empty);
                        if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                                .shouldShowAd())
                            App.getInstance().trackEvent("PreviewActivity", "Paid_Remove from Favorite", "Remove from Favorite clicked");
                        else
                            App.getInstance().trackEvent("PreviewActivity", "Remove from Favorite", "Remove from Favorite clicked");
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_heart);
                        PreferencesUtil.addFavorite(currentWallpaper);
                        if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                                .shouldShowAd())
                            App.getInstance().trackEvent("PreviewActivity", "Paid_Add to Favorite", "Add to Favorite clicked");
                        else
                            App.getInstance().trackEvent("PreviewActivity", "Add to Favorite", "Add to Favorite clicked");
                    }
                }
            });
            // Sharing is paywalled like set-wallpaper. Paid users get a content URI for the cached
            // image file, passed to a share dialog.
            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()) {
                        try {
                            App.getInstance().trackEvent("PreviewActivity", "ShareImage_Clicked", "Tamashakadeh ShareImage click");
                            PaymentHelper.getInstance(ImagePreviewActivity.this).showPayment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        new Animation().animateViewSize(shareButton, imageHeight - 45, imageHeight, 500);
                        App.getInstance().trackEvent("PreviewActivity", "Paid_Share_click", "Tamashakadeh ShareImage click");
                        applyDefaultRating();
                        // Uses the same HD-or-original choice as the editor; sharing is only
                        // possible once that image is in the disk cache.
                        File file = ImageLoader.getInstance().getDiskCache().get(PreferencesUtil.getInstance(getApplicationContext()).isHdEnabled() && currentWallpaper.isHd() ? currentWallpaper.getImageHd() : currentWallpaper.getImageOrigin());
                        if (file != null) {
                            try {
                                PreferencesUtil.getInstance(getApplicationContext()).incrementShareWallpaperDaily();
                                // FileProvider.getUriForFile turns the cache file into a content
                                // URI that other apps can be granted access to. It throws
                                // IllegalArgumentException when the authority or path is not
                                // configured, and the catch only prints that.
                                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "io.vada.fileprovider", file);
                                String title = getResources().getString(R.string.wallpaper_share_title);
                                String desc = getResources().getString(R.string.wallpaper_share_content);
                                ShareContent.showImageShareDialog(ImagePreviewActivity.this, uri, title, desc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.showCustomToast(getApplicationContext(), "لطفا تا اتمام بارگذاری تصویر منتظر باشید.", android.widget.Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            // Download saves the cached full image into the device gallery, loading it first if
            // needed and showing progress on the donut ring.
            downloadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()) {
                        try {
                            App.getInstance().trackEvent("PreviewActivity", "Download_Clicked", "Tamashakadeh Download click");
                            PaymentHelper.getInstance(ImagePreviewActivity.this).showPayment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        new Animation().animateViewSize(downloadButton, imageHeight - 45, imageHeight, 500);
                        File file;
                        // The same HD-or-original choice with negated conditions: original when HD
                        // is disabled or the wallpaper has no HD, HD otherwise.
                        if (!PreferencesUtil.getInstance(getApplicationContext()).isHdEnabled() || !currentWallpaper.isHd())
                            file = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageOrigin());
                        else
                            file = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageHd());
                        // A missing cache file only triggers a custom toast; the load below still
                        // runs, and its completion callback saves the image.
                        if (file == null)
                            Toast.showCustomToast(getApplicationContext(), "تصویر در حال بارگذاری می\u200cباشد.", android.widget.Toast.LENGTH_LONG).show();
                        App.getInstance().trackEvent("PreviewActivity", "Paid_Download_click", "Tamashakadeh Download click");
                        applyDefaultRating();
                        // loadImage with a null view fetches the image into the cache, or returns
                        // it from the cache, and the completion callback does the saving.
                        ImageLoader.getInstance().loadImage(PreferencesUtil.getInstance(getApplicationContext()).isHdEnabled() && currentWallpaper.isHd() ? currentWallpaper.getImageHd() : currentWallpaper.getImageOrigin(), null, displayOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String url, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                                // Looks up the cached file again because it may not have existed
                                // when the button was pressed.
                                File file;
                                if (!PreferencesUtil.getInstance(getApplicationContext()).isHdEnabled() || !currentWallpaper.isHd())
                                    file = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageOrigin());
                                else
                                    file = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageHd());
                                try {
                                    // Copies the cached file under a name built from the wallpaper
                                    // id, so id 57 gives "57.jpg". It then inserts that absolute
                                    // path as a JPEG row into MediaStore's external images so the
                                    // gallery lists it.
                                    File copyFile = Util.copyFileToWallpapers(file, currentWallpaper.getId() + ".jpg");
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.ImageColumns.DATA, copyFile.getAbsolutePath());
                                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                    ContentResolver contentResolver = getApplicationContext().getContentResolver();
                                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    // showInteractionHint increments the "interacting" counter
                                    // before the check below reads it. The first four interactions
                                    // therefore get the snackbar, and from the fifth on this toast
                                    // confirms the save instead.
                                    showInteractionHint();
                                    PreferencesUtil.getInstance(getApplicationContext()).incrementDownloadWallpaperDaily();
                                    if (PreferencesUtil.getInstance(getApplicationContext()).getIntOrZero("interacting") > 4)
                                        Toast.showCustomToast(getApplicationContext(), "تصویر در گالری گوشی ذخیره شد.", android.widget.Toast.LENGTH_LONG).show();
                                    // Reports the download at most once per visit to this
                                    // wallpaper; loadCurrentWallpaper clears the flag.
                                    if (!downloadRecorded) {
                                        DataManager.sendDownload(getApplicationContext(), currentWallpaper.getId(), new DataManager.DownloadSentResult() {
                                            @Override
                                            public void onSuccess(int id) {

                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                        downloadRecorded = true;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String url, View view) {
                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                // Integer percentage of bytes received; current 3000 of total
                                // 12000 gives 300000 / 12000 = 25.
                                int percent = (current * 100) / total;
                                if (downloadProgress.getVisibility() == View.INVISIBLE)
                                    downloadProgress.setVisibility(View.VISIBLE);
                                downloadProgress.setProgress(percent);
                            }
                        });
                    }
                }
            });

            // Tapping the error icon retries the whole load for the current wallpaper, including
            // the metadata fetch.
            errorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCurrentWallpaper();
                }
            });

            // A single tap on the photo toggles the overlay the same way as the demo-view button,
            // but without the analytics event or hiding the toolbar first.
            photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleOverlay(viewToggleButton, toolbar, footerPanel, headerPanel, wallpaperImage);
                }
            });

            photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The slide callbacks only log and track analytics. Panel state itself is driven by
            // toggleOverlay, onBackPressed, the navigation buttons and the tour.
            slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float v) {
                    Log.i("ImagePreviewActivity", "onPanelSlide, offset " + v);
                }

                @Override
                public void onPanelExpanded(View view) {
                    Log.i("ImagePreviewActivity", "onPanelExpanded");
                    if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                            .shouldShowAd())
                        App.getInstance().trackEvent("PreviewActivity", "Paid_Panel_Expanded", "Panel_Expanded");
                    else
                        App.getInstance().trackEvent("PreviewActivity", "Panel_Expanded", "Panel_Expanded");
                }

                @Override
                public void onPanelCollapsed(View view) {
                    Log.i("ImagePreviewActivity", "onPanelCollapsed");
                    if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                            .shouldShowAd())
                        App.getInstance().trackEvent("PreviewActivity", "Paid_Panel_Collapsed", "Panel_Collapsed");
                    else
                        App.getInstance().trackEvent("PreviewActivity", "Panel_Collapsed", "Panel_Collapsed");
                }

                @Override
                public void onPanelAnchored(View view) {
                    Log.i("ImagePreviewActivity", "onPanelAnchored");
                }

                @Override
                public void onPanelHidden(View view) {
                    Log.i("ImagePreviewActivity", "onPanelHidden");
                }
            });
            // The first load must run after all views, listeners and displayOptions are set. It
            // also installs the CustomRateListener that applyDefaultRating later calls directly.
            loadCurrentWallpaper();
            // Tapping a tag opens GalleryActivity with that Tag passed as a Serializable extra;
            // pos indexes the shared tags list.
            tagsAdapter.setOnTagItemSelectListener(new WallpaperCategoriesAdapter.OnTagItemSelectlistener() {
                @Override
                public void onTagItemSelected(View view, int pos) {
                    Intent galleryIntent = new Intent(ImagePreviewActivity.this, GalleryActivity.class);
                    galleryIntent.putExtra("tag", (Serializable) tags.get(pos));
                    startActivity(galleryIntent);
                }
            });

            PaymentHelper.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            // Listens for the "io.vada.photoedit" broadcast, whose "result_path" extra carries the
            // path of the edited image.
            intentFilter.addAction("io.vada.photoedit");

            photoEditReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // When ads are shown, the edited photo is only displayed after a successful
                    // payment; cancelling or failing does nothing.
                    if (PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()) {
                        PaymentHelper.getInstance(ImagePreviewActivity.this).showPaymentDialog(new PaymentHelper.PaymentResultListener() {
                            @Override
                            public void onPaymentSuccess(View view) {
                                String newFilePath = intent.getStringExtra("result_path");
                                OptionPhoto optionPhoto = new OptionPhoto(context);
                                optionPhoto.showPhoto(newFilePath, ImagePreviewActivity.this);
                            }

                            @Override
                            public void onPaymentCancelled() {
                            }

                            @Override
                            public void onPaymentFailed() {
                            }
                        });
                    } else {
                        String newFilePath = intent.getStringExtra("result_path");
                        OptionPhoto optionPhoto = new OptionPhoto(context);
                        optionPhoto.showPhoto(newFilePath, ImagePreviewActivity.this);
                    }
                }
            };
            // The receiver stays registered for the activity's lifetime and is unregistered in
            // onDestroy.
            registerReceiver(photoEditReceiver, intentFilter);
        }
    }

    @Override
    public void onBackPressed() {
        // Any panel state other than COLLAPSED, including HIDDEN in demo view, is reset to
        // COLLAPSED and consumes the press. Only a collapsed panel lets back finish the activity.
        if (slidingPanel != null && slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else
            super.onBackPressed();
    }

    /**
     * Load details of current wallpaper
     */
    private void loadCurrentWallpaper() {
        // Moves the panel up and back several times with shrinking offsets (0.4, 0.3 and 0.2, each
        // followed by 0), giving a small bounce on every load.
        slidingPanel.animateSlideOffset(0.4f, 50);
        slidingPanel.animateSlideOffset(0f, 200);
        slidingPanel.animateSlideOffset(0.3f, 300);
        slidingPanel.animateSlideOffset(0f, 400);
        slidingPanel.animateSlideOffset(0.2f, 500);
        slidingPanel.animateSlideOffset(0f, 600);

        // Once the drag counter reaches 5 the hint stays hidden; the tour sets this counter back
        // to 0.
        if (PreferencesUtil.getInstance(getApplicationContext()).getFirstDrag() >= 5)
            hintLayout.setVisibility(View.GONE);

        // The rating is cleared until the server value arrives; CustomRateListener ignores this
        // change because it does not come from the user.
        setRating(0.0);
        ratingBar.setOnRatingBarChangeListener(new CustomRateListener());
        downloadRecorded = false;
        // The previous wallpaper's tags are dropped right away, so stale tags are not shown while
        // the new ones load.
        if (tags.size() > 0)
            tags.clear();
        // At a multiple of 11 the counter restarts from 1 before the increment below, and at a
        // multiple of 6 it restarts only when shouldShowAd() is false. Traced from 1, loads leave
        // it at 2, 3, 4, 5 and 6; on the next load paid users drop to 1 and then 2, while others
        // go on to 7.
        if (visitCount % 11 == 0) {
            visitCount = 1;
            if (PreferencesUtil.getInstance(ImagePreviewActivity.this).shouldShowAd()) {
            }
        }
        if (visitCount % 6 == 0 && visitCount % 11 != 0)
            if (!PreferencesUtil.getInstance(ImagePreviewActivity.this).shouldShowAd())
                visitCount = 1;
        visitCount += 1;
        // The ring is shown at 0 for the new load and hidden again when the full image finishes or
        // fails.
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);
        // Uses the small image if it is already in the disk cache, otherwise the extra-small one,
        // as the quick preview.
        String smallUrl = ImageLoader.getInstance().getDiskCache().get(currentWallpaper.getImageSmall()) != null ? currentWallpaper.getImageSmall() : currentWallpaper.getImageXSmall();
        new Animation().clearAnimation(setWallpaperButton);
        // The set-wallpaper button stays hidden until the full image has replaced the preview, so
        // the drawing cache never captures the blurred placeholder through this path.
        setWallpaperButton.setVisibility(View.INVISIBLE);
        errorImage.setVisibility(View.INVISIBLE);
        // Halts ImageLoader's running tasks, such as loads started for the previous wallpaper,
        // before the new loads begin.
        ImageLoader.getInstance().stop();

        // Fetches rating and tags alongside the image load. The tags are replaced on the UI
        // thread, clearing first so a repeated callback does not append duplicates.
        DataManager.loadWallpaperData(getApplicationContext(), currentWallpaper, new DataManager.WallpaperDataResult() {
            @Override
            public void onSuccess(final WallpaperData data) {
                Log.e("ImagePreviewActivity", "" + data.getRate());
                // The listener is set again after the server rating is applied; that setRating
                // call is not a user change, so nothing is sent back.
                setRating(data.getRate());
                ratingBar.setOnRatingBarChangeListener(new CustomRateListener());
                if (data.getTags().size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tags.size() > 0)
                                tags.clear();
                            tags.addAll(data.getTags());
                            tagsAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        // Two-stage display: the small image is shown blurred and not zoomable, then the full
        // image replaces it once loaded.
        ImageLoader.getInstance().displayImage(smallUrl, wallpaperImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            // A failed preview shows the error icon, which can be tapped to retry, and hides the
            // progress ring; the full image is then not requested.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Error
                errorImage.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The full-image load is only started when the preview bitmap exists and its file
                // is in the disk cache.
                if (bitmap != null) {

                    File imageFile = ImageLoader.getInstance().getDiskCache().get(s);
                    if (imageFile != null) {
                        // Copies the cached preview to a new file in the disk-cache directory,
                        // named "img" followed by System.currentTimeMillis().
                        File cacheTmp = new File(ImageLoader.getInstance().getDiskCache().getDirectory() + "/img" + System.currentTimeMillis());
                        Util.copyFile(imageFile, cacheTmp, false);

                        // The preview is shown blurred, and zoom is turned off until the sharp
                        // image arrives.
                        Bitmap blurredBitmap = Blur.stackBlur(bitmap, 1f, 20);
                        wallpaperImage.setImageBitmap(blurredBitmap);
                        photoAttacher.update();
                        photoAttacher.setZoomable(false);


                        // Fields holding the literal text "null" are hidden. Each text is decoded
                        // twice: the first Html.fromHtml turns escaped entities into markup and
                        // the second renders it, so "&lt;b&gt;Hi&lt;/b&gt;" ends up as a bold Hi.
                        if (!currentWallpaper.getMainTitle().equalsIgnoreCase("null")) {
                            descriptionText.setVisibility(View.VISIBLE);
                            descriptionText.setText(Html.fromHtml(Html.fromHtml(currentWallpaper.getMainTitle()).toString()));
                        } else
                            descriptionText.setVisibility(View.GONE);
                        if (!currentWallpaper.getSubTitle().equalsIgnoreCase("null")) {
                            detailText.setVisibility(View.VISIBLE);
                            detailText.setText(Html.fromHtml(Html.fromHtml(currentWallpaper.getSubTitle()).toString()));
                        } else
                            detailText.setVisibility(View.GONE);

                        if (!currentWallpaper.getDescription().equalsIgnoreCase("null")) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(Html.fromHtml(Html.fromHtml(currentWallpaper.getDescription()).toString()));
                        } else
                            infoText.setVisibility(View.GONE);

                        // Resolves to the HD URL only when HD is enabled and the wallpaper has an
                        // HD version; both other branches give the original URL. The edit, share
                        // and download handlers look the file up in the disk cache by this same
                        // choice.
                        final String imageUrl = PreferencesUtil.getInstance(getApplicationContext()).isHdEnabled() && currentWallpaper.isHd() ? currentWallpaper.getImageHd() : PreferencesUtil.getInstance(getApplicationContext()).isHdEnabled() && !currentWallpaper.isHd() ? currentWallpaper.getImageOrigin() : currentWallpaper.getImageOrigin();

                        ImageLoader.getInstance().loadImage(imageUrl, null, displayOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            // On failure the ring is reset and hidden and the error icon is shown
                            // for a retry, while the blurred preview stays in place.
                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                downloadProgress.setVisibility(View.GONE);
                                downloadProgress.setProgress(0);
                                errorImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap originBitmap) {
                                // The full image replaces the blurred preview, zoom is enabled and
                                // the set-wallpaper button appears with its animation.
                                wallpaperImage.setImageBitmap(originBitmap);
                                photoAttacher.update();
                                photoAttacher.setZoomable(true);
                                downloadProgress.setVisibility(View.GONE);
                                downloadProgress.setProgress(0);
                                errorImage.setVisibility(View.INVISIBLE);
                                setWallpaperButton.setVisibility(View.VISIBLE);
                                // Keeps the full bitmap of the wallpaper now shown.
                                currentBitmap = originBitmap;
                                new Animation().setResourceAnimation(setWallpaperButton, getApplicationContext());

                                // visitCount was already incremented for this load, so a value of
                                // 6 pulses only share, 8 only favourite and 10 only download.
                                if (visitCount % 3 == 0)
                                    new Animation().animateViewSize(shareButton, imageHeight - 45, imageHeight, 700);

                                if (visitCount % 4 == 0)
                                    new Animation().animateViewSize(favoriteButton, imageHeight - 45, imageHeight, 700);

                                if (visitCount % 5 == 0)
                                    new Animation().animateViewSize(downloadButton, imageHeight - 45, imageHeight, 700);

                                final AlphaAnimation fadeOut = new AlphaAnimation(0.8F, 0.0F);
                                fadeOut.setDuration(1000);
                                fadeOut.setStartOffset(1000);
                                fadeOut.setRepeatCount(0);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                // Same integer percentage as the download handler; for example,
                                // 512 of 2048 bytes gives 25.
                                int percent = (current * 100) / total;
                                if (downloadProgress.getVisibility() == View.INVISIBLE)
                                    downloadProgress.setVisibility(View.VISIBLE);
                                downloadProgress.setProgress(percent);
                            }
                        });
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        // The previous/next listeners are rebound on every load because their behaviour depends on
        // the new position. With a single wallpaper no listener is set, so both buttons do
        // nothing.
        if (wallpaperCount != 1) {
            // At the first item, previous jumps to the last item. With fewer than three items the
            // code uses index 1, which for two items is also the last index.
            if (position == 0) {
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        position = wallpaperCount < 3 ? 1 : wallpaperCount - 1;
                        currentWallpaper = wallpapers.get(position);
                        loadCurrentWallpaper();
                    }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                                .shouldShowAd())
                            App.getInstance().trackEvent("PreviewActivity", "Paid_Next_click", "Next_click");
                        else
                            App.getInstance().trackEvent("PreviewActivity", "Next_click", "Next_click");
                        // From the first item, next simply moves forward; a list of at least two
                        // items is guaranteed here.
                        position++;
                        currentWallpaper = wallpapers.get(position);
                        loadCurrentWallpaper();
                    }
                });
            } else if (position == wallpaperCount - 1) {
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        if (!PreferencesUtil.getInstance(ImagePreviewActivity.this)
                                .shouldShowAd())
                            App.getInstance().trackEvent("PreviewActivity", "Paid_Previous_click", "Previous_click");
                        else
                            App.getInstance().trackEvent("PreviewActivity", "Previous_click", "Previous_click");
                        // From the last item, previous steps back by one, so position 4 of 5 goes
                        // to 3.
                        position--;
                        currentWallpaper = wallpapers.get(position);
                        loadCurrentWallpaper();
                    }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        position = 0;
                        currentWallpaper = wallpapers.get(position);
                        loadCurrentWallpaper();
                    }
                });
            } else {
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        position--;
                        currentWallpaper = wallpapers.get(position);
                        loadCurrentWallpaper();
                    }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        position++;
                        currentWallpaper = wallpapers.get(position);
                        loadCurrentWallpaper();
                    }
                });
            }
        }
        // The heart icon reflects the stored favourite state of the newly loaded wallpaper.
        if (isFavorite())
            favoriteButton.setImageResource(R.drawable.ic_heart);
        else
            favoriteButton.setImageResource(R.drawable.ic_heart_empty);

    }

    /**
     * Index of the next tour step handled by onClick; it starts at 0 and keeps counting past the
     * last case.
     */
    int tutorialStep = 0;

    /**
     * Rates an unscored wallpaper 5 by setting the bar and calling the installed listener with
     * fromUser true. A programmatic setRating alone would not count as a user change and would
     * send nothing.
     */
    private void applyDefaultRating() {
        if (currentWallpaper.getScore() == 0.0) {
            ratingBar.setRating(5);
            ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar, 5, true);
        }
    }

    /**
     * Applies the bitmap on a new thread so WallpaperManager.setBitmap does not block the UI; the
     * user feedback is posted back with runOnUiThread.
     */
    public void setAsWallpaper(final Bitmap bitmap, final Context context) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Screen size is captured before the bitmap is set and passed to
                // suggestDesiredDimensions afterwards.
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int heightPixels = displayMetrics.heightPixels;
                int widthPixels = displayMetrics.widthPixels;
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                try {
                    // Offsets of 0, 0 are tied to this activity's window token and set before the
                    // bitmap.
                    wallpaperManager.setWallpaperOffsets(getWindow().getDecorView().getWindowToken(), 0, 0);
                    wallpaperManager.setBitmap(bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same feedback rule as downloads: the snackbar for the first four
                            // interactions, then the wallpaper-changed toast.
                            showInteractionHint();
                            if (PreferencesUtil.getInstance(context).getIntOrZero("interacting") > 4)
                                Toast.showCustomToast(getApplicationContext(), getString(R.string.wallpaper_changed), android.widget.Toast.LENGTH_LONG).show();
                        }
                    });
                    wallpaperManager.suggestDesiredDimensions(widthPixels, heightPixels);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Cross-fades between the full overlay and the bare photo, choosing the direction from the
     * toggle button's visibility. A visible toggle fades out while the toolbar, footer and header
     * fade in; an invisible toggle reverses this and also hides the sliding panel. Final
     * visibilities are set in the animation callbacks.
     */
    private void toggleOverlay(final View toggleButton, final View toolbar, final View footerPanel, final View headerPanel, ImageView wallpaperImage) {
        final int visibility = toggleButton.getVisibility();
        AlphaAnimation fadeOutAnimation, fadeInAnimation;
        // The names describe the toggle button: fadeOutAnimation is the toggle's animation and
        // fadeInAnimation the panels', so their alpha ranges swap with the direction.
        if (visibility == View.VISIBLE) {
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            fadeOutAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation = new AlphaAnimation(1.0f, 0.0f);
        }

        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
        // The panels' animations start from this animation's onAnimationStart, so toggle and
        // panels fade together over the same 500 ms.
        toggleButton.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                // When the toggle is coming back, it is made visible at the start so its fade-in
                // can be seen.
                if (visibility == View.INVISIBLE)
                    toggleButton.setVisibility(View.VISIBLE);
                toolbar.startAnimation(fadeInAnimation);
                footerPanel.startAnimation(fadeInAnimation);
                // An expanded or anchored panel is collapsed before the overlay fades.
                if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                headerPanel.startAnimation(fadeInAnimation);
                fadeInAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {
                        // When hiding the overlay, the panels are made invisible right away and
                        // the sliding panel is moved to HIDDEN.
                        if (visibility == View.INVISIBLE) {
                            footerPanel.setVisibility(View.INVISIBLE);
                            toolbar.setVisibility(View.INVISIBLE);
                            headerPanel.setVisibility(View.INVISIBLE);
                            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
                                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

                        }
                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        // The overlay ends either fully shown with a hidden panel restored to
                        // COLLAPSED, or with the panels set to GONE and the sliding panel
                        // collapsed from EXPANDED and then hidden.
                        if (visibility == View.VISIBLE) {
                            toolbar.setVisibility(View.VISIBLE);
                            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
                                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            footerPanel.setVisibility(View.VISIBLE);
                            headerPanel.setVisibility(View.VISIBLE);
                        } else {
                            headerPanel.setVisibility(View.GONE);
                            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                            if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                            }
                            toolbar.setVisibility(View.GONE);
                            footerPanel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                // The toggle always ends in the opposite visibility from where it started, so the
                // next call reverses the direction.
                if (visibility == View.VISIBLE) {
                    toggleButton.setVisibility(View.INVISIBLE);
                } else {
                    toggleButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
    }

    private void initViews(Wallpaper wallpaper) {
        // setupToolbar must run first because the back button is looked up inside the toolbar.
        setupToolbar();
        backButton = (ImageView) toolbar.findViewById(R.id.toolbar_back_button);
        favoriteButton = (ImageView) findViewById(R.id.add_to_favorites);
        downloadButton = (ImageView) findViewById(R.id.download_button);
        shareButton = (ImageView) findViewById(R.id.share_button);
        setWallpaperButton = (TextView) findViewById(R.id.set_wallpaper_button);
        editButton = (ImageView) findViewById(R.id.toolbar_edit_image);
        editButton.setImageResource(R.drawable.ic_edit);
        editButton.setVisibility(View.VISIBLE);
        wallpaperImage = (ImageView) findViewById(R.id.wallpaper_image);
        downloadProgress = (DonutProgress) findViewById(R.id.download_progress);
        errorImage = (ImageView) findViewById(R.id.start_loading_icon);
        viewToggleButton = findViewById(R.id.view_toggler);
        footerPanel = findViewById(R.id.overlay_panel);
        headerPanel = findViewById(R.id.header);
        ratingBar = (RatingBar) findViewById(R.id.image_rating);
        slidingPanel = ((SlidingUpPanelLayout) findViewById(R.id.sliding_panel));

        // Layers 0, 1 and 2 of a RatingBar progress drawable are the background, secondary
        // progress and progress; empty stars get the dark colour and filled stars the light one.
        LayerDrawable ratingStars = (LayerDrawable) ratingBar.getProgressDrawable();
        ratingStars.getDrawable(2).setColorFilter(Util.getColorCompat(getApplicationContext(), R.color.QuinaryLightColor), PorterDuff.Mode.SRC_ATOP);
        ratingStars.getDrawable(0).setColorFilter(Util.getColorCompat(getApplicationContext(), R.color.PrimaryDarkColor), PorterDuff.Mode.SRC_ATOP);
        ratingStars.getDrawable(1).setColorFilter(Util.getColorCompat(getApplicationContext(), R.color.QuinaryLightColor), PorterDuff.Mode.SRC_ATOP);

        shareContainer = (RelativeLayout) findViewById(R.id.share_button_container);
        downloadContainer = (RelativeLayout) findViewById(R.id.download_button_container);
        favoriteContainer = (RelativeLayout) findViewById(R.id.add_to_favorites_container);

        nextButton = (LinearLayout) findViewById(R.id.next_button);
        previousButton = (LinearLayout) findViewById(R.id.previous_button);
        categoryText = (TextView) findViewById(R.id.category_name);
        nameText = (TextView) findViewById(R.id.photo_name);

        descriptionText = (TextView) findViewById(R.id.description_text);
        detailText = (TextView) findViewById(R.id.detail_text);
        infoText = (TextView) findViewById(R.id.info_text);

        // The text fields start hidden and are only shown by loadCurrentWallpaper when their value
        // is not "null".
        descriptionText.setVisibility(View.GONE);
        detailText.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        Util.applyFont(getApplicationContext(), setWallpaperButton, nameText, categoryText, descriptionText, detailText, infoText);

        // PhotoViewAttacher takes over touch handling and scaling of wallpaperImage; the tap
        // listener, scale type and zoom toggling elsewhere all go through this instance.
        photoAttacher = new PhotoViewAttacher(wallpaperImage);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.content_main_sliding_panel);
        hintLayout = (LinearLayout) findViewById(R.id.hint_layout);
        // Same drag-counter check as in loadCurrentWallpaper, so the hint is hidden before the
        // first load runs.
        if (PreferencesUtil.getInstance(getApplicationContext()).getFirstDrag() >= 5)
            hintLayout.setVisibility(View.GONE);
        Typeface typeFace = Util.loadFont(this);
        TextPaint titleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titleTextPaint.setTypeface(typeFace);
        titleTextPaint.setTextAlign(Paint.Align.LEFT);

        // singleShot makes ShowcaseView record that the tour with this id was shown and skip it on
        // later launches. The tour starts on the favourites container, and onClick moves it to the
        // next control.
        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(findViewById(R.id.add_to_favorites_container)))
                .setContentTitlePaint(titleTextPaint)
                .setOnClickListener(this)
                .singleShot(42L)
                .setStyle(R.style.CustomShowcaseTheme2)
                .build();
        showcaseView.setAnimationCacheEnabled(false);
        showcaseView.setContentTitle("افزودن به علاقه\u200cمندی\u200cها");
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.setButtonText("بعدی");
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin is 12 dp converted to pixels; with density 2.0 it is 24.
        float scale = getResources().getDisplayMetrics().density;
        final int margin = Float.valueOf(12 * scale).intValue();
        showcaseView.setButtonPosition(layoutParams);
        // The button margins depend on the showcase's measured size, which is only known after
        // layout, so they are set in a posted runnable. With width 1080, height 1920 and margin
        // 24, left is 540 - 74.4, truncated to 465, and top is 960 + 120 = 1080.
        showcaseView.post(new Runnable() {

            @Override
            public void run() {
                layoutParams.setMargins((int) (showcaseView.getWidth() / 2 - margin * 3.1), showcaseView.getHeight() / 2 +
                        margin * 5, margin, margin * 3);
                showcaseView.setButtonPosition(layoutParams);
            }
        });
        Drawable wrappedDrawable = DrawableCompat.wrap(favoriteButton.getDrawable());
        DrawableCompat.setTint(wrappedDrawable, Util.getColorCompat(getApplicationContext(), R.color.PrimaryDarkColor));

        slidingPanel.setShadowHeight(0);
        tagsRecyclerView = (RecyclerView) findViewById(R.id.tags_container);
        // Tags are shown four per row in an RTL grid; the adapter gets the shared tags list, which
        // loadCurrentWallpaper refills in place.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, 4);
        tagsRecyclerView.setHasFixedSize(true);
        tagsRecyclerView.setLayoutManager(layoutManager);
        tagsAdapter = new WallpaperCategoriesAdapter(getApplicationContext(), tags);
        tagsRecyclerView.setAdapter(tagsAdapter);
    }

    private void setRating(double score) {
        ratingBar.setRating((float) score);
    }

    /**
     * check is this wallpaper selected
     *
     * @return has been added to favorites
     */
    private boolean isFavorite() {
        return PreferencesUtil.getInstance(this).isFavorite(currentWallpaper);
    }

    /**
     * Shows the instructional snackbar for 6000 ms while the "interacting" counter is 3 or less,
     * then always increments the counter. Callers read the new value for their own toast, so calls
     * 1 to 4 show the snackbar and later calls show the toast instead.
     */
    private void showInteractionHint() {
        if (PreferencesUtil.getInstance(this).getIntOrZero("interacting") <= 3) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, Html.fromHtml(getResources().getString(R.string.snackbar)), 6000);
            View view = snackbar.getView();
            view.setBackgroundColor(Util.getColorCompat(this, R.color.actionbarBlackTrancparence));
            // The snackbar's text view is found with an id from the io.vada.hermes R class, then
            // restyled with white centred text of up to five lines in the app font.
            TextView text = (TextView) view.findViewById(io.vada.hermes.R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(12);
            text.setMaxLines(5);
            Util.applyFont(this, text);
            snackbar.show();
        }
        // The counter is read again from preferences rather than from interactionCount, so the
        // stored value is the source of truth across activities.
        interactionCount = PreferencesUtil.getInstance(getApplicationContext()).getIntOrZero("interacting") + 1;
        PreferencesUtil.getInstance(getApplicationContext()).setIntPref("interacting", interactionCount);
    }

    /**
     * Uses the toolbar as the action bar with no title or home icon and zero padding and insets,
     * so the custom toolbar layout fills its width.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.image_preview_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    /**
     * Each press of the showcase button moves the highlight on: favourites (the initial target),
     * share, download, set wallpaper, previous, next, rating, edit, and then the tour hides. Step
     * 2 shows the set button and expands the panel so the highlighted controls are visible. Steps
     * 2 and 7 reset the drag counter to 0, so the drag hint shows again.
     */
    @Override
    public void onClick(View view) {
        switch (tutorialStep) {
            case 0:
                showcaseView.setContentTitle("ارسال برای دوستان");
                showcaseView.setShowcase(new ViewTarget(shareContainer), true);
                break;
            case 1:
                showcaseView.setContentTitle("ذخیره تصویر در گالری گوشی");
                showcaseView.setShowcase(new ViewTarget(downloadContainer), true);
                break;
            case 2:
                showcaseView.setContentTitle("انتخاب برای پس\u200cزمینه");
                setWallpaperButton.setVisibility(View.VISIBLE);
                new Animation().setResourceAnimation(setWallpaperButton, getApplicationContext());
                showcaseView.setShowcase(new ViewTarget(setWallpaperButton), true);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                PreferencesUtil.getInstance(getApplicationContext()).setFirstDrag(0);
                break;
            case 3:
                showcaseView.setContentTitle("تصویر قبلی");
                showcaseView.setShowcase(new ViewTarget(previousButton), true);
                break;
            case 4:
                showcaseView.setContentTitle("تصویر بعدی");
                showcaseView.setShowcase(new ViewTarget(nextButton), true);
                break;
            case 5:
                showcaseView.setContentTitle("ثبت امتیاز برای عکس");
                showcaseView.setShowcase(new ViewTarget(ratingBar), true);
                break;
            case 6:
                showcaseView.setContentTitle("ویرایش تصویر");
                showcaseView.setShowcase(new ViewTarget(editButton), true);
                // The last highlighted step changes the button text; the following press runs case
                // 7 and closes the tour.
                showcaseView.setButtonText("تایید");
                break;
            case 7:
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                PreferencesUtil.getInstance(getApplicationContext()).setFirstDrag(0);
                showcaseView.hide();
                break;
        }
        // Advanced after every press; values past 7 match no case, so later clicks do nothing.
        tutorialStep++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to PaymentHelper, which receives the results of the
        // payment flows started from this screen.
        PaymentHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The payment helpers are disposed before the receiver is unregistered; the receiver is
        // null when onCreate found no list.
        PaymentHelper.getInstance(this).disposeHelpers();
        if (photoEditReceiver != null)
            unregisterReceiver(photoEditReceiver);
        super.onDestroy();
    }

    /**
     * Saves a user's rating locally and on the server. Only user-made, non-zero ratings act, so
     * the resets to 0 and the server rating applied in loadCurrentWallpaper send nothing.
     */
    public class CustomRateListener implements RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            if (rating != 0 && fromUser) {
                currentWallpaper.setScore(rating);
                // Copies the score to every list entry with the same id, so entries that are
                // separate objects from currentWallpaper, or repeats of it, also carry the new
                // score.
                for (int i = 0; i < wallpaperCount; i++) {
                    if (wallpapers.get(i).getId() == currentWallpaper.getId())
                        wallpapers.get(i).setScore(currentWallpaper.getScore());
                }
                // The rating is sent truncated to int, so 3.5 becomes 3; success and failure are
                // both ignored.
                DataManager.rateWallpaper(getApplicationContext(), currentWallpaper, (int) rating, new DataManager.RateResult() {
                    @Override
                    public void onSuccess(Wallpaper wallpaper, int rate) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

    }

}
