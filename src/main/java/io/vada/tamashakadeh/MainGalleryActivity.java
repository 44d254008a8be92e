/*
 * Shows the main wallpaper gallery as a three-column grid that pages through wallpapers from
 * DataManager, with date or rating order, an HD-only filter, swipe refresh and tap-to-preview.
 * Fetches go through loadWallpapers, refreshWallpapers or reloadWallpapers, which share the
 * wallpapers list, currentPage, currentOrder and requestCount. Each fetch bumps requestCount, and
 * its callback runs on the UI thread and returns early if a newer fetch has started since.
 * loadWallpapers appends a page, while the other two clear the list first. onCreate also wires
 * navigation, toolbar buttons, permissions and the store's update-check binding, which onDestroy
 * releases; onResume and onPause pair the connectivity subscriptions.
 */
package io.vada.tamashakadeh;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.farsitel.bazaar.IUpdateCheckService;
import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.google.firebase.messaging.FirebaseMessaging;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.tamashakadeh.adapter.CustomGridLayoutManager;
import io.vada.tamashakadeh.adapter.GridAdapter;
import io.vada.tamashakadeh.manager.CacheManager;
import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.manager.DataManager.Order;
import io.vada.tamashakadeh.manager.TamashakadehAlaramManager;
import io.vada.tamashakadeh.manager.TamashakadehDownloadManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.purchase.PaymentHelper;
import io.vada.tamashakadeh.ui.ExitDialog;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Toast;
import io.vada.tamashakadeh.util.Util;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Relies on the superclass for showProgress, hideProgress, showContainer, hideContainer and
 * setContainerClickListener, which drive the loading and error overlays used by every fetch below.
 */
public class MainGalleryActivity extends SpentTimeActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    /**
     * Given to GridAdapter at creation and to WallpapersDataHolder for the preview screen; fetch
     * callbacks add to or clear this list and then call gridAdapter.reset() to redraw.
     */
    private ArrayList<Wallpaper> wallpapers;
    /**
     * Number of fetches started so far; each fetch captures its own value so a slower, older
     * response can be recognised and ignored.
     */
    private int requestCount;
    /**
     * Page number sent to DataManager; it starts at 1, load-more increments it, and the mode
     * switches and swipe refresh put it back to 1.
     */
    private int currentPage;
    private ProgressBar progressBar2;
    private RelativeLayout progressLayout, loadingLayout;
    private SwipeRefreshLayout swipeRefresh;
    private SpaceNavigationView spaceNavigation;
    private GridAdapter gridAdapter;
    private long lastRefreshTime = 0;
    private Category category;
    /**
     * Set together with newestFirst by the centre button and always its opposite in this code: hot
     * means rating order, otherwise date order.
     */
    private boolean hotSelected = false;
    private boolean newestFirst = true;
    /**
     * Sent with every fetch; it starts false for each new activity and only the HD button flips
     * it.
     */
    private boolean hdOnly = false;
    private Toolbar toolbar;
    private RelativeLayout searchLayout, hdLayout;
    private ImageView searchButton, hdIcon, cameraButton;
    private ActionBar actionBar;
    private TextView titleView, subtitleView;
    /**
     * Order of the latest fetch started through loadWallpapers or refreshWallpapers; the retry
     * overlay, swipe refresh and HD toggle reuse it.
     */
    private Order currentOrder;
    private Subscription networkSubscription, internetSubscription;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected of
     * UpdateServiceConnection.
     */
    IUpdateCheckService updateService;
    UpdateServiceConnection updateConnection;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated activity_main
     * layout.
     */
    private void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.titleView);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // Hidden here; loadWallpapers makes it visible while a page loads, and every callback
        // hides it again.
        progressLayout.setVisibility(View.INVISIBLE);
        subtitleView = (TextView) findViewById(R.id.subtitleView);
        spaceNavigation = (SpaceNavigationView) findViewById(R.id.space);
        // Passes the saved state to the navigation view before its items are added. The item order
        // fixes the indexes used in onItemClick: 0 is the menu and 1 is the gallery list.
        spaceNavigation.initWithSaveInstanceState(savedInstanceState);
        spaceNavigation.setCentreButtonIcon(R.drawable.ic_favorite_white_24dp);
        spaceNavigation.addSpaceItem(new SpaceItem("امکانات", R.drawable.ic_menu));
        spaceNavigation.addSpaceItem(new SpaceItem("گالری\u200cها", R.drawable.ic_gallery));
        spaceNavigation.setInActiveSpaceItemColor(Util.getColorCompat(this,R.color.white));
        spaceNavigation.setActiveSpaceItemColor(Util.getColorCompat(this,R.color.white));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);
        initToolbarAndButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window shared-element transitions and the @TargetApi(21) helpers below exist only from
        // API 21, so older devices keep the default animations.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = createEnterTransition();
            getWindow().setSharedElementEnterTransition(transition);
            getWindow().setSharedElementReturnTransition(createReturnTransition());
        }
        currentPage = 1;
        setContentView(R.layout.activity_main);
        // Binding is asynchronous; the version check happens later in
        // UpdateServiceConnection.onServiceConnected.
        bindUpdateService();
        initViews(savedInstanceState);
        // The four subscriptions share one try, so an exception from an earlier call skips the
        // later ones; the error is only printed and onCreate goes on.
        try {

            FirebaseMessaging.getInstance().subscribeToTopic(Util.getFirstTopic(this));
            FirebaseMessaging.getInstance().subscribeToTopic(Util.getSecondTopic(this));
            FirebaseMessaging.getInstance().subscribeToTopic(Util.getThirdTopic(this));
            FirebaseMessaging.getInstance().subscribeToTopic(Util.getFourthTopic(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Allows disk and network access on the calling main thread without StrictMode flagging
        // it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }

        TamashakadehAlaramManager.cancelAlarm(this, 1);
        TamashakadehAlaramManager.setAlarm(this);
        // Both permissions must be granted. If either is missing, both are requested, and payment
        // setup moves to onRequestPermissionsResult.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , REQUEST_PERMISSION_CODE);
        } else {
            // setup() runs only while ads are still shown; any exception is printed so a failed
            // billing setup does not stop the activity from starting.
            PaymentHelper.getInstance(this);
            if (PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()) {
                try {
                    PaymentHelper.getInstance(this).setup();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // category is only assigned here, so this screen always uses the main-gallery placeholder
        // with id -1, whose title also appears in the analytics labels.
        if (category == null) {
            category = new Category(-1, "گالری اصلی", "", "#ffffff", "گالری اصلی", 0, 1);
        }


        Util.applyFont(getApplicationContext(), titleView);

        // Analytics names get a "Paid_" prefix when ads are off; the same split is repeated for
        // every tracked event below.
        if (!PreferencesUtil.getInstance(this).shouldShowAd()) {
            App.getInstance().trackScreen("Paid_Tamashakadeh_GalleryActivity " + category.getTitle());
        } else {
            App.getInstance().trackScreen("Tamashakadeh_GalleryActivity " + category.getTitle());
        }

        wallpapers = new ArrayList<Wallpaper>();
        gridAdapter = new GridAdapter(this, wallpapers);
        gridAdapter.setOnClickListener(new GridAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WallpapersDataHolder.setWallpapers(wallpapers);
                intent.putExtra("CategoryName", "گالری اصلی");
                intent.putExtra("postion", position);
                getApplicationContext().startActivity(intent);
            }
        });
        gridAdapter.setOnLoadMoreListener(new GridAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the page bump and fetch until after the adapter's callback
                // returns. The order comes from newestFirst, so after three scroll-ends in date
                // mode the request is page 4 by date, appended to the grid.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        currentPage++;
                        if (newestFirst)
                            loadWallpapers(Order.ORDER_BY_DATE);
                        else
                            loadWallpapers(Order.ORDER_BY_RATE);
                    }
                });
            }
        });

        // Three columns per row; the custom manager and fixed-size flag are set before the adapter
        // is attached.
        CustomGridLayoutManager manager = new CustomGridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(gridAdapter);

        spaceNavigation.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                currentPage = 1;
                if (!hotSelected) {
                    if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent(category.getTitle(), "Paid_Switch_to_Hot", "Tamashakadeh Switch to Hot Wallpapers");
                    } else {
                        App.getInstance().trackEvent(category.getTitle(), "Switch_to_Hot", "Tamashakadeh Switch to Hot Wallpapers");
                    }

                    newestFirst = false;
                    hotSelected = true;
                    resetGrid();
                    loadWallpapers(Order.ORDER_BY_RATE);
                } else {
                    if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent(category.getTitle(), "Paid_Switch_to_New", "Tamashakadeh Switch to New Wallpapers");
                    } else {
                        App.getInstance().trackEvent(category.getTitle(), "Switch_to_New", "Tamashakadeh Switch to New Wallpapers");
                    }
                    newestFirst = true;
                    hotSelected = false;
                    resetGrid();
                    loadWallpapers(Order.ORDER_BY_DATE);
                }
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                switch (itemIndex) {
                    case 0:
                        if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                            App.getInstance().trackEvent(category.getTitle(), "Paid_Menu_Clicked", "Tamashakadeh Menu click");
                        } else {
                            App.getInstance().trackEvent(category.getTitle(), "Menu_Clicked", "Tamashakadeh Menu click");
                        }
                        Intent intent = new Intent(MainGalleryActivity.this, MenuActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                            App.getInstance().trackEvent(category.getTitle(), "Paid_Categories_Clicked", "Tamashakadeh Categories click");
                        } else {
                            App.getInstance().trackEvent(category.getTitle(), "Categories_Clicked", "Tamashakadeh Categories click");
                        }
                        intent = new Intent(MainGalleryActivity.this, CategoriesActivity.class);
                        intent.putExtra("categories", CustomCache.categories);
                        startActivityForResult(intent, 1);
                        break;
                }

            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                switch (itemIndex) {
                    case 0:
                        if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                            App.getInstance().trackEvent(category.getTitle(), "Paid_Menu_Clicked", "Tamashakadeh Menu click");
                        } else {
                            App.getInstance().trackEvent(category.getTitle(), "Menu_Clicked", "Tamashakadeh Menu click");
                        }
                        Intent intent = new Intent(MainGalleryActivity.this, MenuActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                            App.getInstance().trackEvent(category.getTitle(), "Paid_Categories_Clicked", "Tamashakadeh Categories click");
                        } else {
                            App.getInstance().trackEvent(category.getTitle(), "Categories_Clicked", "Tamashakadeh Categories click");
                        }
                        intent = new Intent(MainGalleryActivity.this, CategoriesActivity.class);
                        intent.putExtra("categories", CustomCache.categories);
                        startActivityForResult(intent, 1);
                        break;
                }

            }
        });
        // First page in date order, matching the initial newestFirst = true.
        loadWallpapers(Order.ORDER_BY_DATE);
        scheduleUiRefresh();
        // Fetches one wallpaper in rating order and downloads its original image under the fixed
        // name "send_friend.jpg". Success, failure and progress callbacks are all ignored, so a
        // failure here never reaches the user.
        DataManager.loadOneWallpaper(this, Order.ORDER_BY_RATE, new DataManager.OneWallpaperResult() {
            @Override
            public void onSuccess(Wallpaper result) {
                TamashakadehDownloadManager.downloadImage(getApplicationContext(), result.getImageOrigin(), new TamashakadehDownloadManager.DownloadComplete() {
                    @Override
                    public void onComplete(String path, String fileName) {
                    }

                    @Override
                    public void fail(String error) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                }, "send_friend.jpg");
            }

            @Override
            public void onError(Exception error) {

            }
        });
        // Tapping the error overlay hides it and retries the same page with currentOrder,
        // appending to whatever is already in the list.
        setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideContainer();
                reloadCurrentOrder();
            }
        });

        // The HD button flips hdOnly, saves the new value to preferences and reloads from page 1
        // in the current order. The grey icon marks HD-only as on, and white marks it as off.
        hdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                    App.getInstance().trackEvent(category.getTitle(), "Paid_HD_Clicked", "Tamashakadeh HD Wallpapers click");
                } else {
                    App.getInstance().trackEvent(category.getTitle(), "HD_Clicked", "Tamashakadeh HD Wallpapers click");
                }
                if (hdOnly) {
                    hdIcon.setImageResource(R.drawable.hd_white);
                    hdOnly = false;
                    currentPage = 1;
                    PreferencesUtil.getInstance(getApplicationContext()).setHdEnabled(false);
                    reloadWallpapers(currentOrder);
                } else {
                    hdIcon.setImageResource(R.drawable.hd_grey);
                    hdOnly = true;
                    currentPage = 1;
                    PreferencesUtil.getInstance(getApplicationContext()).setHdEnabled(true);
                    reloadWallpapers(currentOrder);
                }

            }
        });
    }

    /**
     * Appends: uses currentPage unchanged, so a retry after a failed page 4 asks for page 4 again.
     */
    private void reloadCurrentOrder() {
        loadWallpapers(currentOrder);
    }

    private void refreshCurrentOrder() {
        refreshWallpapers(currentOrder);
    }

    /**
     * Swipe-refresh path: it empties the grid at once, restarts at page 1 and re-enables
     * load-more. Unlike loadWallpapers, it stops the refresh spinner and hides the error overlay
     * on success, but does not show the progress overlays first.
     */
    private void refreshWallpapers(Order order) {
        if (wallpapers.size() > 0) {
            wallpapers.clear();
        }
        currentPage = 1;
        gridAdapter.reset();
        gridAdapter.setLoadMoreEnabled(true);
        currentOrder = order;
        // Example: a load-more is running as request 5 and the user swipes, making this request 6.
        // When request 5's page arrives, 5 != 6, so it is dropped instead of being appended to the
        // refreshed list.
        final int request = ++requestCount;
        DataManager.loadWallpapers(category, currentPage, hdOnly, this, order, new DataManager.WallpaperResult() {
            @Override
            public void onSuccess(final ArrayList<Wallpaper> results) {
                MainGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        progressLayout.setVisibility(View.GONE);
                        if (results.size() > 0) {
                            wallpapers.addAll(results);
                        } else {
                            gridAdapter.setLoadMoreEnabled(false);
                        }
                        swipeRefresh.setRefreshing(false);
                        hideContainer();
                        gridAdapter.reset();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                MainGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        progressLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        showContainer();
                        hideProgress();
                    }
                });

            }
        });
    }

    /**
     * Appends the page at currentPage in the given order and records it as currentOrder. On
     * success it does not touch the swipe spinner or the error overlay; on error it shows the
     * overlay so the user can retry the same page.
     */
    private void loadWallpapers(Order order) {
        currentOrder = order;
        showProgress();
        progressLayout.setVisibility(View.VISIBLE);
        final int request = ++requestCount;
        DataManager.loadWallpapers(category, currentPage, hdOnly, this, order, new DataManager.WallpaperResult() {
            @Override
            public void onSuccess(final ArrayList<Wallpaper> results) {
                MainGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        progressLayout.setVisibility(View.GONE);
                        // An empty page also turns off load-more.
                        hideProgress();
                        if (results.size() > 0) {
                            wallpapers.addAll(results);
                        } else {
                            gridAdapter.setLoadMoreEnabled(false);
                        }
                        gridAdapter.reset();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                MainGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        progressLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        showContainer();
                        hideProgress();
                    }
                });

            }
        });
    }

    /**
     * Only empties the grid and re-enables load-more; callers set currentPage and start the fetch.
     * The toast, and in hot mode the orange centre button, come about 100 ms later through a
     * handler on the main looper.
     */
    private void resetGrid() {
        if (wallpapers.size() > 0) {
            wallpapers.clear();
        }
        gridAdapter.reset();
        gridAdapter.setLoadMoreEnabled(true);
        if (newestFirst) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainGalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.showCustomToast(getApplicationContext(), getString(R.string.all_wallpapers_selected), android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, 100);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainGalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spaceNavigation.getCenterButton().setBackgroundColor(Util.getColorCompat(getApplicationContext(), R.color.orange));
                            Toast.showCustomToast(getApplicationContext(), getString(R.string.hot_wallpapers_selected), android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, 100);
        }
    }

    @Override
    protected void onPause() {
        // Viewing the gallery counts as having seen new wallpapers: the launcher badge and the
        // stored count are cleared on pause and again on stop.
        ShortcutBadger.removeCount(this);
        PreferencesUtil.getInstance(this).setNewWallpaperCount(0);
        super.onPause();
        // Matches the subscriptions made in onResume, so connectivity events are observed only
        // while this screen is in the foreground.
        unsubscribeAll(networkSubscription, internetSubscription);
    }

    @Override
    protected void onStop() {
        ShortcutBadger.removeCount(this);
        PreferencesUtil.getInstance(this).setNewWallpaperCount(0);
        super.onStop();
    }

    /**
     * Lets onRequestPermissionsResult tell the request made in onCreate apart from other
     * permission results.
     */
    private static final int REQUEST_PERMISSION_CODE = 112;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                boolean hasPermission = true;
                // The result is true only if every entry is granted. An empty array, such as after
                // a cancelled dialog, leaves it true, so the length check below decides that case
                // and the warning toast is shown.
                for (int i = 0; i < grantResults.length; ++i) {
                    hasPermission = hasPermission && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                if (grantResults.length > 0 && hasPermission) {
                } else {
                    Toast.showCustomToast(this, "کاربر گرامی، اپ تماشاکده به دسترسی خواندن و نوشتن حافظه برای کار با عکسها نیاز دارد. لطفا این دسترسی را به برنامه بدهید.", android.widget.Toast.LENGTH_LONG).show();
                }
                break;
        }
        PaymentHelper.getInstance(this);
        if (PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()) {
            try {
                PaymentHelper.getInstance(this).setup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the current local time at minute precision, formatted as "yyyy_MM_dd HH:mm" and
     * passed through Util.normalizeDigits, under "last_seen".
     */
    private void saveLastSeen() {
        String timeFormat = "yyyy_MM_dd HH:mm";
        Calendar cal_now = Calendar.getInstance();
        // SimpleDateFormat built without a Locale uses the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        String currentTime = sdf.format(cal_now.getTime());
        CacheManager.getInstance(this).putString("last_seen", Util.normalizeDigits(currentTime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkSubscription =
                ReactiveNetwork.observeNetworkConnectivity(getApplicationContext())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onConnectivityChanged((Connectivity) o);
                            }

                            public void onConnectivityChanged(Connectivity connectivity) {
                                Log.d("Internet", connectivity.toString());
                                NetworkInfo.State state = connectivity.getState();
                                switch (state) {
                                    case CONNECTED:
                                        // CONNECTED writes true only when the stored flag is
                                        // false, DISCONNECTED always writes false, and other
                                        // states leave the flag as it is.
                                        if (!PreferencesUtil.getInstance(getApplicationContext()).isConnected())
                                            PreferencesUtil.getInstance(getApplicationContext()).setConnected(true);
                                        break;
                                    case DISCONNECTED:
                                        PreferencesUtil.getInstance(getApplicationContext()).setConnected(false);
                                        break;
                                }
                            }
                        });
        // Watches actual internet reachability separately from the network state; the result is
        // cast to Boolean and nothing is written.
        internetSubscription =
                ReactiveNetwork.observeInternetConnectivity()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onInternetChanged((Boolean) o);
                            }

                            public void onInternetChanged(Boolean isConnectedToInternet) {
                                if (isConnectedToInternet) {

                                }
                            }
                        });

    }

    /**
     * Skips null entries and subscriptions that are already unsubscribed, so it is harmless to
     * call even if onResume never assigned them.
     */
    private void unsubscribeAll(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public void onBackPressed() {
        ExitDialog exitDialog = new ExitDialog(this, this);
        exitDialog.show();
    }

    private void scheduleUiRefresh() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                MainGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Sets up the toolbar as the action bar with only custom content and no padding or insets. It
     * also sets the title, the HD, search and camera icons, and the search and camera click
     * handlers.
     */
    private void initToolbarAndButtons() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        hdLayout = (RelativeLayout) findViewById(R.id.hdLayout);

        titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText("تماشاکده");
        // subtitleView is already assigned in initViews before this method is called, so the font
        // is applied to both text views.
        Util.applyFont(this,titleView,subtitleView);
        hdIcon = (ImageView) findViewById(R.id.hdIcon);
        hdIcon.setImageResource(R.drawable.hd_white);
        searchButton = (ImageView) findViewById(R.id.searchButton);
        searchButton.setImageResource(R.drawable.ic_search_white_24dp);

        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        cameraButton.setImageResource(R.drawable.ic_camera_black_24px);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                    App.getInstance().trackEvent(category.getTitle(), "Paid_Search_Clicked", "Tamashakadeh Search click");
                } else {
                    App.getInstance().trackEvent(category.getTitle(), "Search_Clicked", "Tamashakadeh Search click");
                }
                startActivity(new Intent(MainGalleryActivity.this, SearchActivity.class));
            }
        });
        // Logs the same analytics event as the search button, then opens the camera editor
        // gallery.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PreferencesUtil.getInstance(MainGalleryActivity.this).shouldShowAd()) {
                    App.getInstance().trackEvent(category.getTitle(), "Paid_Search_Clicked", "Tamashakadeh Search click");
                } else {
                    App.getInstance().trackEvent(category.getTitle(), "Search_Clicked", "Tamashakadeh Search click");
                }
                startActivity(new Intent(MainGalleryActivity.this,EditorCameraGalleryActivity.class));
            }
        });
    }

    /**
     * Empties the grid and fetches page currentPage, which the HD toggle sets to 1 first. It does
     * not update currentOrder, so the passed order should be currentOrder itself.
     */
    private void reloadWallpapers(Order order) {
        if (wallpapers.size() > 0) {
            wallpapers.clear();
        }
        showProgress();
        gridAdapter.reset();
        gridAdapter.setLoadMoreEnabled(true);
        final int request = ++requestCount;
        DataManager.loadWallpapers(category, currentPage, hdOnly, this, order, new DataManager.WallpaperResult() {
            @Override
            public void onSuccess(final ArrayList<Wallpaper> results) {
                MainGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        progressLayout.setVisibility(View.GONE);
                        hideProgress();
                        hideContainer();
                        if (results.size() > 0) {
                            wallpapers.addAll(results);
                        } else {
                            gridAdapter.setLoadMoreEnabled(false);
                        }
                        gridAdapter.reset();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                MainGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        progressLayout.setVisibility(View.GONE);
                        showContainer();
                        hideProgress();
                    }
                });

            }
        });
    }

    /**
     * Connects to the store's update-check service. A version code other than -1 for this package
     * posts the update notification, and any remote or other exception is only printed.
     */
    class UpdateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            updateService = IUpdateCheckService.Stub.asInterface(service);
            try {
                long versionCode = updateService.getVersionCode(getApplicationContext().getPackageName());
                if (versionCode != -1)
                    showUpdateNotification();
                Log.i("VERSION_CHECKER", "Version Code:" + versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("VERSION_CHECKER", "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            updateService = null;
            Log.e("VERSION_CHECKER", "onServiceDisconnected(): Disconnected");
        }
    }

    /**
     * Targets the store's update-check action in the store's own package; bindService's boolean
     * result is only logged, so a missing store leaves updateService null.
     */
    private void bindUpdateService() {
        Log.i("VERSION_CHECKER", "initService()");
        updateConnection = new UpdateServiceConnection();
        Intent i = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        i.setPackage("com.farsitel.bazaar");
        Log.e("VERSION_CHECKER", "initService() bound value: " +
                bindService(i, updateConnection, Context.BIND_AUTO_CREATE));
    }

    /**
     * Unbinds only if a connection exists and then clears it, so a second call does nothing.
     */
    private void releaseUpdateService() {
        if (updateConnection != null) {
            unbindService(updateConnection);
        }
        updateConnection = null;
        Log.d("VERSION_CHECKER", "releaseService(): unbound.");
    }

    private void showUpdateNotification() {
        PendingIntent pendingIntent;
        Notification notification;
        try {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            updateIntent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
            updateIntent.setPackage("com.farsitel.bazaar");
            pendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Before API 16, Notification.Builder has no build(), so the older getNotification()
            // is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = new Notification.Builder(this)
                        .setContentTitle(getResources().getString(ly.img.android.R.string.app_name))
                        .setContentText(getResources().getString(R.string.update_notification))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent).setAutoCancel(true).getNotification();

            } else {
                Notification.Builder builder = new Notification.Builder(this)
                        .setContentTitle(getResources().getString(ly.img.android.R.string.app_name))
                        .setContentText(getResources().getString(R.string.update_notification))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent).setAutoCancel(true);
                // setColor exists only from API 21.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    builder.setColor(Color.GRAY);
                }
                notification = builder.build();
            }
            // A fixed id of 30001 makes a repeated check replace the existing notification instead
            // of adding another.
            notificationManager.notify(30001, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    private Transition createEnterTransition() {
        ChangeBounds bounds = new ChangeBounds();
        bounds.setDuration(300);
        bounds.setInterpolator(new AccelerateInterpolator());
        return bounds;
    }

    @TargetApi(21)
    private Transition createReturnTransition() {
        ChangeBounds bounds = new ChangeBounds();
        bounds.setInterpolator(new DecelerateInterpolator());
        bounds.setDuration(500);
        return bounds;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainGalleryActivity","onActivityResult("+requestCode+","+resultCode+","+data);
        // Pass on the activity result to the helper for handling
        PaymentHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        refreshCurrentOrder();
    }

    @Override
    protected void onDestroy() {
        Log.e("Activity", "destroy");
        saveLastSeen();
        releaseUpdateService();
        PaymentHelper.getInstance(this).dispose();
        super.onDestroy();
    }
}
