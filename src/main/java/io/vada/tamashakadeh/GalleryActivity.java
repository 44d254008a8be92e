/*
 * Shows a paged, three-column grid of wallpapers for one category, fetched through DataManager and
 * sorted by date or by rating. onCreate resolves the category from the launching intent: a
 * Category extra, a Tag converted into a Category, or an index into CustomCache.categories. It
 * then loads page 1 by date. The adapter's load-more callback advances page and fetches the next
 * page, while the sort button and pull-to-refresh clear the grid and restart from page 1. Each
 * request is stamped from requestCount so that only the newest reply updates the UI. While the
 * activity is in the foreground, connectivity changes are written to PreferencesUtil.
 */
package io.vada.tamashakadeh;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import io.vada.tamashakadeh.adapter.CustomGridLayoutManager;
import io.vada.tamashakadeh.adapter.GridAdapter;
import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.model.Tag;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Toast;
import io.vada.tamashakadeh.util.Util;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GalleryActivity extends SpentTimeActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout headerLayout;
    private Toolbar toolbar;
    private ArrayList<Wallpaper> wallpapers;
    /**
     * 1-based page number sent to DataManager. It is set to 1 by the sort button and
     * refreshWallpapers and incremented by load-more.
     */
    private int page;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Never changed in this class, so every request passes false to DataManager.
     */
    private boolean filterEnabled = false;
    private Category category;
    private Subscription networkSubscription;
    private Subscription internetSubscription;
    private GridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Order of the most recent request, kept so that pull-to-refresh and retry reuse it.
     */
    private DataManager.Order order;
    private ActionBar actionBar;
    private RelativeLayout progressLayout;
    private RelativeLayout backButton;
    private TextView titleText;
    private ImageView sortButton;
    /**
     * showingHot and sortByDate always hold opposite values: the sort button sets both together,
     * and load-more reads only sortByDate to choose the order.
     */
    private boolean showingHot = false;
    private boolean sortByDate = true;
    private TextView subtitleText;
    private RelativeLayout loadingLayout;
    /**
     * Counts issued loads. Each load captures the incremented value, and its callbacks return
     * early once a newer load has bumped the counter. Example: load A takes 1, a sort tap issues B
     * with 2, and when A's reply arrives it sees 1 != 2, so its page is dropped instead of being
     * appended to B's list.
     */
    private int requestCount;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        initViews();
        if (getIntent() != null) {
            category = (Category) getIntent().getSerializableExtra("category");

            // A Tag extra takes precedence over a Category extra. A new Category is built from the
            // tag's category id and name and replaces whatever was read just above.
            if (getIntent().getSerializableExtra("tag") != null) {
                Tag t = (Tag) getIntent().getSerializableExtra("tag");

                Category c = new Category();
                c.setId(t.getCategoryId());
                c.setTitle(t.getCategoryName());
                category = c;

                if(!PreferencesUtil.getInstance(GalleryActivity.this).shouldShowAd()) {
                    App.getInstance().trackScreen("Paid_Tamashakadeh_CategorySelectActivity " + category.getTitle());
                }
                else{
                    App.getInstance().trackScreen("Tamashakadeh_CategorySelectActivity " + category.getTitle());
                }

            } else {
                // With neither extra, the int "position" indexes CustomCache.categories,
                // defaulting to 0. This path is logged as a reminder-click event rather than a
                // screen view.
                if (category == null) {
                    category = CustomCache.categories.get(getIntent().getIntExtra("position", 0));
                    if(!PreferencesUtil.getInstance(GalleryActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent("Reminder_clicked_category", "Paid " + category.getTitle(), "Tamashakadeh reminder click go to gallery");
                    }
                    else{
                        App.getInstance().trackEvent("Reminder_clicked_category", category.getTitle(), "Tamashakadeh reminder click go to gallery");
                    }

                }
            }
        } else {
            int thisCatCount = CustomCache.categories.get(getIntent().getIntExtra("position", 0)).getAllWallpapersCount();
            category.setAllWallpapersCount(0);
            CustomCache.categories.get(0).setAllWallpapersCount(CustomCache.categories.get(0).getAllWallpapersCount() - thisCatCount);
            if(!PreferencesUtil.getInstance(GalleryActivity.this).shouldShowAd()) {
                App.getInstance().trackScreen("Paid_Tamashakadeh_CategorySelectActivity " + category.getTitle());
            }
            else{
                App.getInstance().trackScreen("Tamashakadeh_CategorySelectActivity " + category.getTitle());
            }
        }
        page = 1;
        titleText.setText(category.getTitle());
        // The adapter receives this same list object. Loads append to it and then call
        // adapter.reset(), so the list must be changed in place and never reassigned after this
        // point.
        wallpapers = new ArrayList<>();
        adapter = new GridAdapter(GalleryActivity.this, wallpapers);
        adapter.setOnClickListener(new GridAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The tapped index and the category title travel as extras. The list, holding
                // every page loaded so far, is handed over through WallpapersDataHolder.
                WallpapersDataHolder.setWallpapers(wallpapers);
                intent.putExtra("postion", position);
                intent.putExtra("CategoryName", category.getTitle());
                getApplicationContext().startActivity(intent);
            }
        });

        adapter.setOnLoadMoreListener(new GridAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested from a posted runnable, so it runs after the
                // adapter's current callback has returned. The order comes from sortByDate, not
                // from the order field.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        if (sortByDate) {
                            loadWallpapers(DataManager.Order.ORDER_BY_DATE);
                        } else {
                            loadWallpapers(DataManager.Order.ORDER_BY_RATE);
                        }

                    }
                });
            }
        });

        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(GalleryActivity.this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling resets to page 1. refreshGrid empties the grid before the first page in
                // the new order is requested.
                page = 1;
                if (!showingHot) {
                    if (!PreferencesUtil.getInstance(GalleryActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent(category.getTitle(), "Paid_Switch_to_Hot", GalleryActivity.this.titleText.getText() + " Switch to Hot Wallpapers");

                    }
                    else{

                        App.getInstance().trackEvent(category.getTitle(), "Switch_to_Hot", GalleryActivity.this.titleText.getText() + " Switch to Hot Wallpapers");
                    }
                    sortByDate = false;
                    showingHot = true;
                    refreshGrid();
                    loadWallpapers(DataManager.Order.ORDER_BY_RATE);


                } else {
                    if (!PreferencesUtil.getInstance(GalleryActivity.this).shouldShowAd()) {
                        App.getInstance().trackEvent(category.getTitle(), "Paid_Switch_to_New", GalleryActivity.this.titleText.getText() + " Switch to New Wallpapers");
                    }
                    else{
                        App.getInstance().trackEvent(category.getTitle(), "Switch_to_New", GalleryActivity.this.titleText.getText() + " Switch to New Wallpapers");
                    }
                    sortByDate = true;
                    showingHot = false;
                    refreshGrid();
                    loadWallpapers(DataManager.Order.ORDER_BY_DATE);

                }
            }
        });

        // First load: page 1, newest first.
        loadWallpapers(DataManager.Order.ORDER_BY_DATE);
        postLayoutUpdate();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A failed load shows the container. Tapping it hides the container and repeats the last
        // request without resetting page. Example: if loading page 3 failed, the tap asks for page
        // 3 again in the same order.
        setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideContainer();
                reloadCurrent();
            }
        });

    }

    /**
     * The loading overlay starts INVISIBLE and loadWallpapers makes it visible. Toolbar padding
     * and insets are zeroed so the custom header spans the whole bar, and pull-to-refresh reports
     * to this activity's onRefresh.
     */
    private void initViews() {
        progressLayout = (RelativeLayout) findViewById(R.id.parent_progress);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        sortButton = (ImageView) findViewById(R.id.sort_button);
        sortButton.setImageResource(R.drawable.ic_action_filters);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);
        titleText = (TextView) findViewById(R.id.title_text);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_overlay);
        loadingLayout.setVisibility(View.INVISIBLE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        Util.applyFont(getApplicationContext(), titleText, subtitleText);

    }

    /**
     * Empties the shared list and turns load-more back on, so a new order starts from a blank
     * grid. The sort icon and toast are posted 100 ms later and reflect sortByDate as it stands
     * then: the filters icon for date order, the like icon for rating order.
     */
    private void refreshGrid() {
        if (wallpapers.size() > 0) {
            wallpapers.clear();
        }
        adapter.reset();
        adapter.setLoadMoreEnabled(true);
        if (sortByDate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sortButton.setImageResource(R.drawable.ic_action_filters);
                            Toast.showCustomToast(getApplicationContext(), getString(R.string.sort_by_date), android.widget.Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }, 100);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GalleryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sortButton.setImageResource(R.drawable.ic_like_filter);
                            Toast.showCustomToast(getApplicationContext(), getString(R.string.sort_by_rate), android.widget.Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }, 100);
        }
    }

    @Override
    public void onRefresh() {
        // Unlike the sort button, pull-to-refresh keeps the current order and restarts from page 1
        // through refreshWallpapers.
        swipeRefreshLayout.setRefreshing(true);
        refreshCurrent();
    }

    private void refreshCurrent() {
        refreshWallpapers(order);
    }

    /**
     * Retries with the current page and order, so a failed load-more is retried for the same page
     * rather than from page 1.
     */
    private void reloadCurrent() {

        loadWallpapers(order);
    }

    /**
     * Records the order, shows the overlay and requests the current page. Both callbacks move onto
     * the UI thread before they touch views or the list.
     */
    private void loadWallpapers(DataManager.Order order) {
        this.order = order;
        loadingLayout.setVisibility(View.VISIBLE);
        final int request = ++requestCount;
        DataManager.loadWallpapers(category, page, filterEnabled, GalleryActivity.this, order, new DataManager.WallpaperResult() {
            @Override
            public void onSuccess(final ArrayList<Wallpaper> wallpapers) {
                GalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops replies from any request issued before the most recent one.
                        if (request != requestCount) return; // replaced by a later load
                        loadingLayout.setVisibility(View.GONE);
                        if (wallpapers.size() > 0) {
                            GalleryActivity.this.wallpapers.addAll(wallpapers);
                        } else {
                            // An empty page marks the end of the category. Load-more stays off
                            // until refreshGrid or refreshWallpapers turns it back on.
                            adapter.setLoadMoreEnabled(false);
                        }
                        // Reset runs after the append so the adapter redraws with the enlarged
                        // list.
                        adapter.reset();
                        hideContainer();
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                GalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        loadingLayout.setVisibility(View.GONE);
                        showContainer();
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both subscriptions are created in onResume and released here, so neither observer
        // outlives the foreground phase.
        unsubscribeAll(networkSubscription, internetSubscription);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Observe needs Observable to be subscribed to get notified
        networkSubscription = ReactiveNetwork.observeNetworkConnectivity(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Connectivity>() {
                    @Override
                    public void call(Connectivity connectivity) {
                        Log.d("Internet", connectivity.toString());
                        NetworkInfo.State state = connectivity.getState();
                        switch (state) {
                            case CONNECTED:
                                if (!PreferencesUtil.getInstance(getApplicationContext()).isConnected()) {
                                    PreferencesUtil.getInstance(getApplicationContext()).setConnected(true);
                                }
                                break;
                            case DISCONNECTED:
                                PreferencesUtil.getInstance(getApplicationContext()).setConnected(false);
                                break;
                        }
                    }
                });

        // Internet reachability is observed alongside network state, and this subscription is
        // released in onPause together with the other.
        internetSubscription = ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isConnected) {
                        if (isConnected)
                            return;
                    }
                });

    }

    /**
     * Skips null and already-ended subscriptions, so it works whether or not each stream was
     * created.
     */
    private void unsubscribeAll(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    private void postLayoutUpdate() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                GalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Pull-to-refresh path: clears the list, resets page to 1, turns load-more back on and
     * requests page 1 in the given order. The overlay is not shown here; the swipe spinner
     * indicates loading instead.
     */
    private void refreshWallpapers(DataManager.Order order) {
        if (wallpapers.size() > 0) {
            wallpapers.clear();
        }
        page = 1;
        adapter.reset();
        adapter.setLoadMoreEnabled(true);
        this.order = order;
        final int request = ++requestCount;
        DataManager.loadWallpapers(category, page, filterEnabled, GalleryActivity.this, order, new DataManager.WallpaperResult() {
            @Override
            public void onSuccess(final ArrayList<Wallpaper> wallpapers) {
                GalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A superseded reply returns here before the swipe spinner is stopped; the
                        // spinner is stopped only by the newest request's callbacks.
                        if (request != requestCount) return; // replaced by a later load
                        loadingLayout.setVisibility(View.GONE);
                        if (wallpapers.size() > 0) {

                            GalleryActivity.this.wallpapers.addAll(wallpapers);
                        } else {
                            adapter.setLoadMoreEnabled(false);
                        }
                        // Both success and error stop the swipe spinner that onRefresh started.
                        swipeRefreshLayout.setRefreshing(false);
                        hideContainer();
                        adapter.reset();

                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                GalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        loadingLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        showContainer();
                        hideProgress();
                    }
                });
            }
        });

    }
}
