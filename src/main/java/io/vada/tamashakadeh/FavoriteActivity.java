/*
 * Shows the user's saved favorite wallpapers as a three-column grid, or an empty-state layout when
 * none are stored. onCreate inflates the layout, looks up the views through initViews and then
 * loads the list. onResume loads it again, so the grid is rebuilt from PreferencesUtil each time
 * the screen returns to the foreground and shows favorites saved while another screen was open.
 * Tapping a tile hands the list to WallpapersDataHolder and opens ImagePreviewActivity at the
 * tapped index. The screen is reported to analytics under one of two names, depending on whether
 * ads are shown.
 */
package io.vada.tamashakadeh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vada.tamashakadeh.adapter.CustomGridLayoutManager;
import io.vada.tamashakadeh.adapter.GridAdapter;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.ui.AnimatedCircleView;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import java.util.ArrayList;

public class FavoriteActivity extends SpentTimeActivity {
    private Toolbar toolbar;
    private ArrayList<Wallpaper> wallpapers;
    private AnimatedCircleView circleProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridAdapter adapter;
    private RecyclerView recyclerView;
    private ActionBar actionBar;
    private RelativeLayout progressLayout;
    private RelativeLayout backButton;
    private TextView titleText;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private RelativeLayout loadingOverlay;
    private TextView emptyText;

    @Override
    protected void onResume() {
        super.onResume();
        loadFavorites();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        hideProgress();

        circleProgress = (AnimatedCircleView) findViewById(R.id.circle_progress);
        circleProgress.setMinWidth(25);
        circleProgress.setColor(Util.getColorCompat(getApplicationContext(), R.color.primary_accent));
        // initViews must run before the back-button listener and loadFavorites, because it assigns
        // backButton, recyclerView and emptyLayout; using them earlier would dereference null
        // fields.
        initViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        loadFavorites();
        // A false shouldShowAd selects the "Paid_" screen name, so analytics can separate the two
        // user groups.
        if(!PreferencesUtil.getInstance(FavoriteActivity.this).shouldShowAd()){
            App.getInstance().trackScreen("Paid_Tamashakadeh_FavoriteActivity");

        }
        else{
            App.getInstance().trackScreen("Tamashakadeh_FavoriteActivity");

        }
    }


    /**
     * Reads the stored favorites and either shows the empty layout or attaches a fresh GridAdapter
     * over them. With zero favorites the recycler view is only hidden, and any adapter from an
     * earlier call stays attached behind it.
     */
    private void loadFavorites() {
        wallpapers = PreferencesUtil.getInstance(getApplicationContext()).getFavoriteWallpapers();
        if (wallpapers.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new GridAdapter(FavoriteActivity.this, wallpapers);
            adapter.setOnClickListener(new GridAdapter.OnClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                    // required for startActivity to succeed from it. The list goes through
                    // WallpapersDataHolder and only the index travels as an extra, under the same
                    // "postion" key GalleryActivity uses.
                    Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WallpapersDataHolder.setWallpapers(wallpapers);
                    intent.putExtra("postion", position);
                    getApplicationContext().startActivity(intent);
                }
            });
            // Three columns per row.
            CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(FavoriteActivity.this, 3);


            recyclerView.setLayoutManager(gridLayoutManager);
            // Declares that adapter changes never resize the RecyclerView itself, which lets it
            // skip a full relayout when items change.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-refresh is switched off here, so the list reloads only through onResume. The toolbar
     * becomes the action bar with its own title hidden, and titleText shows the heading instead.
     */
    private void initViews() {
        progressLayout = (RelativeLayout) findViewById(R.id.parent_progress);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        progressLayout.setVisibility(View.GONE);
        loadingOverlay = (RelativeLayout) findViewById(R.id.loading_overlay);
        loadingOverlay.setVisibility(View.GONE);
        titleText=(TextView)findViewById(R.id.title_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Util.getColorCompat(getApplicationContext(), R.color.primary));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyIcon=(ImageView)findViewById(R.id.empty_icon);
        emptyText=(TextView)findViewById(R.id.empty_text);
        emptyText.setGravity(Gravity.CENTER_HORIZONTAL);

        titleText.setText("\u0639\u0644\u0627\u0642\u0647\u200c\u0645\u0646\u062f\u06cc\u200c\u0647\u0627");
        titleText.setTextColor(Util.getColorCompat(getApplicationContext(), R.color.md_white_1000));
        Util.applyFont(FavoriteActivity.this,titleText,emptyText);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(null);
        swipeRefreshLayout.setEnabled(false);


        postLayoutUpdate();
    }

    private void postLayoutUpdate() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FavoriteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }


}
