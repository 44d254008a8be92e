/*
 * Runs a paged wallpaper search screen. A query typed into the toolbar input goes to
 * DataManager.searchWallpapers, and each page of results is appended to one shared list that backs
 * a three-column grid. performSearch starts a fresh search at page 1. The adapter's load-more
 * callback asks for the next page, using the query shown in the label that replaces the input
 * after a hit. Every load takes a sequence number from requestCount, so only the newest response
 * changes the UI. Tapping a cell hands the whole list to WallpapersDataHolder and opens
 * ImagePreviewActivity at that position.
 */
package io.vada.tamashakadeh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vada.tamashakadeh.adapter.CustomGridLayoutManager;
import io.vada.tamashakadeh.adapter.GridAdapter;
import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.Animation;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;
import io.vada.tamashakadeh.util.WallpapersDataHolder;

import java.util.ArrayList;

public class SearchActivity extends SpentTimeActivity {
    private TextView queryText;
    private TextView emptyText;
    private TextView messageText;
    private RecyclerView recyclerView;
    private GridAdapter adapter;
    private Toolbar toolbar;
    private RelativeLayout loadingLayout;
    /**
     * Backing list for the grid adapter, the load callbacks and the preview handoff; results are
     * appended here page by page and cleared only when a new non-empty query is submitted.
     */
    private ArrayList<Wallpaper> wallpapers;
    /**
     * Page last requested; reset to 1 by performSearch and advanced by one on each load-more
     * callback, so the second load after a search asks for page 2.
     */
    private int pageNumber;
    /**
     * Sequence number of the newest load; a response whose captured number no longer matches is
     * dropped.
     */
    private int requestCount;
    private ImageView searchButtonIcon;
    private RelativeLayout searchButton;
    private RelativeLayout backButton;
    private EditText searchInput;
    private ImageView clearIcon;
    private ActionBar actionBar;
    /**
     * Height of the search icon, read from its layout params in initViews; the tap animation grows
     * the icon from 45 below this back to this value.
     */
    private int searchButtonHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // The adapter below is built over this same list instance, so later addAll and clear calls
        // on wallpapers change what the grid holds.
        wallpapers = new ArrayList<>();
        pageNumber = 1;
        // The tracked screen name gets a Paid_ prefix when shouldShowAd is false; the same split
        // is used for every tracking call in this class.
        if (!PreferencesUtil.getInstance(SearchActivity.this).shouldShowAd()) {
            App.getInstance().trackScreen("Paid_Tamashakadeh_SearchActivity");
        } else {
            App.getInstance().trackScreen("Tamashakadeh_SearchActivity");
        }
        adapter = new GridAdapter(getApplicationContext(), wallpapers);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomGridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(new GridAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                // The activity is started from the application context rather than from this
                // activity, and Android needs FLAG_ACTIVITY_NEW_TASK for that.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The preview receives the full current result list through the static holder, and
                // only the index through the intent, under the key "postion".
                WallpapersDataHolder.setWallpapers(wallpapers);
                intent.putExtra("postion", position);
                getApplicationContext().startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new GridAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the request to a later pass of the main loop instead of running
                // it inside the adapter's callback. The next page uses queryText, which holds the
                // last successful query because the input is cleared on success.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber++;
                        loadWallpapers(queryText.getText().toString(), pageNumber);
                    }
                });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = new Animation();
                // For example, with an icon height of 120 the icon animates from 75 to 120 over
                // 500 ms while the search starts.
                animation.animateViewSize(searchButtonIcon, searchButtonHeight - 45, searchButtonHeight, 500);
                performSearch();
            }
        });


        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        searchInput.requestFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field becomes empty, the left icon goes back to an arrow and the left
                // button again leaves the screen.
                if (s.length() == 0) {
                    clearIcon.setImageResource(R.drawable.abc_ic_ab_back_material);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                }

                // Reaching exactly one character swaps in a close icon and makes the left button
                // clear the text and reopen the keyboard; longer text keeps whatever state was set
                // at length one.
                if (s.length() == 1) {
                    clearIcon.setImageResource(com.google.android.gms.R.drawable.ic_close_dark);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchInput.setText("");
                            searchInput.requestFocus();
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    });
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {


        // The toolbar has no title, home icon or insets, so the custom search layout fills its
        // whole width.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        queryText = (TextView) findViewById(R.id.query_text);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        // The loading overlay and progress bar start hidden; loadWallpapers shows the overlay and
        // its callbacks hide it again.
        loadingLayout.setVisibility(View.INVISIBLE);
        messageText = (TextView) findViewById(R.id.loading_text);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.INVISIBLE);

        backButton = (RelativeLayout) findViewById(R.id.search_back_icon);
        clearIcon = ((ImageView) findViewById(R.id.imageView));
        searchInput = (EditText) findViewById(R.id.search_input);
        emptyText = (TextView) findViewById(R.id.empty_text);
        // A single-line field with a labelled search action, so pressing enter fires
        // IME_ACTION_SEARCH instead of adding a new line.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setImeActionLabel("جستجو", EditorInfo.IME_ACTION_SEARCH);
        searchInput.setSingleLine(true);
        searchInput.setHorizontallyScrolling(false);
        searchInput.setLines(1);
        searchButton = (RelativeLayout) findViewById(R.id.search_button);
        searchButtonIcon = (ImageView) findViewById(R.id.search_button_icon);
        // Reads the declared height from the layout params rather than the measured size, because
        // the view has not been laid out yet during onCreate.
        searchButtonHeight = searchButtonIcon.getLayoutParams().height;

        Util.applyFont(getApplicationContext(), queryText, searchInput, emptyText);

    }


    private void loadWallpapers(final String query, final int page) {
        loadingLayout.setVisibility(View.VISIBLE);
        // Each call takes a new number. If a search for one query is followed by a search for
        // another before the first returns, the first holds 1, requestCount is 2, and the first
        // result is ignored.
        final int request = ++requestCount;
        DataManager.searchWallpapers(getApplicationContext(), query, page, new DataManager.WallpaperResult() {
            @Override
            public void onSuccess(final ArrayList<Wallpaper> list) {
                // The DataManager callback is moved onto the UI thread before any view or the
                // shared list is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        if (list.size() > 0) {
                            if (!PreferencesUtil.getInstance(SearchActivity.this).shouldShowAd()) {
                                App.getInstance().trackEvent("Search_Activity",
                                        "Paid_Search query " + query + "Successful", "Tamashakadeh search query successful");
                            } else {
                                App.getInstance().trackEvent("Search_Activity",
                                        "Search query " + query + "Successful", "Tamashakadeh search query successful");
                            }
                            // After a hit the editable input is hidden and emptied, and the query
                            // is shown in the read-only label. Load-more pages and the next
                            // performSearch rely on this state.
                            searchInput.setVisibility(View.GONE);
                            searchInput.setText("");
                            queryText.setVisibility(View.VISIBLE);
                            queryText.setText(query + "");
                            wallpapers.addAll(list);
                            // Only the first page decides the empty message; an empty later page
                            // just means the results have run out.
                            if (page < 2) {
                                emptyText.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // An empty page turns off load-more, so scrolling to the end stops
                            // requesting pages until performSearch turns it on again.
                            adapter.setLoadMoreEnabled(false);
                            if (page < 2) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                        hideProgress();
                        loadingLayout.setVisibility(View.GONE);
                        // reset runs after the list has changed, on both the hit and the empty
                        // path.
                        adapter.reset();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (request != requestCount) return; // replaced by a later load
                        loadingLayout.setVisibility(View.GONE);
                        // A failed first page shows the empty message and brings back the keyboard
                        // for a new query; a failed later page only hides the loading views, and
                        // load-more stays as it was.
                        if (page < 2) {
                            if (!PreferencesUtil.getInstance(SearchActivity.this).shouldShowAd()) {
                                App.getInstance().trackEvent("Search_Activity",
                                        "Paid_Search query " + query + "Failed", "Tamashakadeh search query failed");
                            } else {
                                App.getInstance().trackEvent("Search_Activity",
                                        "Search query " + query + "Failed", "Tamashakadeh search query failed");
                            }
                            emptyText.setVisibility(View.VISIBLE);
                            searchInput.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                        hideProgress();
                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void performSearch() {
        // A new search always starts again from page 1, whatever page the last search reached.
        pageNumber = 1;
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // When the input is hidden because a previous search succeeded, the first tap only brings
        // the input and keyboard back and sends no request.
        if (searchInput.getVisibility() != View.VISIBLE) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            queryText.setVisibility(View.GONE);
        } else if (searchInput.getText().length() != 0) {
            if (wallpapers.size() > 0) {
                wallpapers.clear();
                adapter.reset();
                showProgress();
            }
            adapter.setLoadMoreEnabled(true);
            loadWallpapers(searchInput.getText().toString(), 1);
        }
    }

}
