/*
 * Lists gallery categories from the process-wide CustomCache.categories list in three sections.
 * Type 1 goes to a vertical list, type 2 to the theme row and type 3 to the feature row; both rows
 * run horizontally in reverse. onCreate splits whatever the shared list holds, or calls
 * loadLocalCategories to fill it from the disk cache when it is empty. Tapping an entry resets
 * that entry's stored position in the shared list and opens GalleryActivity with it. A click on
 * the retry container empties the shared list and reloads through DataManager, whose callbacks
 * return to the UI thread and end in loadLocalCategories.
 */
package io.vada.tamashakadeh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vada.hermes.promotion.PromotionActivity;
import io.vada.tamashakadeh.adapter.CategoryAdapter;
import io.vada.tamashakadeh.adapter.FeatureAdapter;
import io.vada.tamashakadeh.adapter.ThemeAdapter;
import io.vada.tamashakadeh.manager.CacheManager;
import io.vada.tamashakadeh.manager.DataManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;

import java.util.ArrayList;

public class CategoriesActivity extends SpentTimeActivity {
    /**
     * Owned by this activity and passed to the adapters. They are only cleared and refilled in
     * place, so the adapters keep reading the same list objects.
     */
    private ArrayList<Category> categoryList;
    private ArrayList<Category> featureList;
    private ArrayList<Category> themeList;

    private RecyclerView categoryRecycler;
    private RecyclerView featureRecycler;
    private RecyclerView themeRecycler;

    private CategoryAdapter categoryAdapter;
    private FeatureAdapter featureAdapter;
    private ThemeAdapter themeAdapter;

    private TextView titleText;
    private Toolbar toolbar;
    private ImageView iconImage;
    private RelativeLayout backLayout;
    private RelativeLayout promotionLayout;
    private RelativeLayout rootLayout;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        if (!PreferencesUtil.getInstance(this).shouldShowAd()) {
            App.getInstance().trackScreen("Paid_Tamashakadeh_CategoryActivity");
        } else {
            App.getInstance().trackScreen("Tamashakadeh_CategoryActivity");
        }


        setupToolbar();

        categoryList = new ArrayList<>();
        featureList = new ArrayList<>();
        themeList = new ArrayList<>();


        // The fallback call runs before any adapter exists; loadLocalCategories skips its notify
        // calls in that case. Types other than 1, 2 and 3 are ignored by the switch.
        if (CustomCache.categories.size() == 0) {
            loadLocalCategories();
        } else {
            for (Category category : CustomCache.categories) {
                switch (category.getType()) {
                    case 1:
                        categoryList.add(category);
                        break;
                    case 2:
                        themeList.add(category);
                        break;
                    case 3:
                        featureList.add(category);
                        break;
                }
            }
        }

        // Titles of empty sections are hidden at creation; a later load shows them when filled.
        if (themeList.size() == 0) {
            findViewById(R.id.themeTitle).setVisibility(View.GONE);
        }

        if (featureList.size() == 0) {
            findViewById(R.id.featuresTitle).setVisibility(View.GONE);
        }

        // Adapters are built after the lists are filled, so their first layout already has the
        // entries.
        categoryAdapter = new CategoryAdapter(categoryList, this);

        categoryRecycler = (RecyclerView) findViewById(R.id.categoryRecycler);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoryRecycler.setAdapter(categoryAdapter);

        categoryRecycler.setHasFixedSize(true);

        categoryAdapter.setOnCategoryItemSelectlistener(new CategoryAdapter.OnCategoryItemSelectlistener() {
            @Override
            public void onItemSelected(View view, int position) {
                Intent intent = new Intent(CategoriesActivity.this, GalleryActivity.class);
                // The chosen Category travels in the intent under the key "category".
                intent.putExtra("category", categoryList.get(position));
                // Resets the stored position of the chosen entry in the shared cache, if it
                // holds the entry.
                int index = findCategoryIndex(categoryList.get(position).getId());
                if (index >= 0) CustomCache.categories.get(index).setPosition(0);
                // Rebinds every row after the position reset.
                categoryAdapter.notifyDataSetChanged();
                startActivity(intent);
            }
        });


        themeAdapter = new ThemeAdapter(themeList, this);
        themeRecycler = (RecyclerView) findViewById(R.id.themeRecycler);
        LinearLayoutManager themeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // With reverse layout the first item sits at the right edge, and the row grows leftward.
        themeLayoutManager.setReverseLayout(true);
        themeRecycler.setLayoutManager(themeLayoutManager);
        themeRecycler.setAdapter(themeAdapter);
        themeAdapter.setOnThemeItemSelectlistener(new ThemeAdapter.OnThemeItemSelectlistener() {
            @Override
            public void onItemSelected(View view, int position) {
                Intent intent = new Intent(CategoriesActivity.this, GalleryActivity.class);
                intent.putExtra("category", themeList.get(position));
                // Same reset as for categories.
                int index = findCategoryIndex(themeList.get(position).getId());
                if (index >= 0) CustomCache.categories.get(index).setPosition(0);
                themeAdapter.notifyDataSetChanged();
                startActivity(intent);
            }
        });


        featureAdapter = new FeatureAdapter(featureList, this);
        featureRecycler = (RecyclerView) findViewById(R.id.featuredRecycler);
        LinearLayoutManager featureLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Same right-to-left arrangement as the theme row.
        featureLayoutManager.setReverseLayout(true);
        featureRecycler.setLayoutManager(featureLayoutManager);
        featureRecycler.setAdapter(featureAdapter);
        featureAdapter.setOnFeatureItemSelectlistener(new FeatureAdapter.OnFeatureItemSelectlistener() {
            @Override
            public void onItemSelected(View view, int position) {
                Intent intent = new Intent(CategoriesActivity.this, GalleryActivity.class);
                intent.putExtra("category", featureList.get(position));
                // Same reset as for categories.
                int index = findCategoryIndex(featureList.get(position).getId());
                if (index >= 0) CustomCache.categories.get(index).setPosition(0);
                featureAdapter.notifyDataSetChanged();
                startActivity(intent);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        promotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event actions gain a "Paid_" prefix when ads are off.
                if (!PreferencesUtil.getInstance(CategoriesActivity.this).shouldShowAd()) {
                    App.getInstance().trackEvent("Categories", "Paid_Categories_Promotion_Clicked", "Tamashakadeh paid Categories Promotion click");
                } else {
                    App.getInstance().trackEvent("Categories", "Categories_Promotion_Clicked", "Tamashakadeh  Categories Promotion click");
                }

                // The literal selects the first branch. That branch restricts the view intent to
                // one store package, so only that app can handle it. Any failure to start it is
                // printed and ignored.
                switch ("cafebazaar") {
                    case "cafebazaar":
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The collection query carries the id from R.string.charkhun_aid.
                            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=" + getString(R.string.charkhun_aid)));
                            intent.setPackage("com.farsitel.bazaar");
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case "operator":
                        startActivity(new Intent(CategoriesActivity.this, PromotionActivity.class));
                        break;
                    case "charkhune":
                        startActivity(new Intent(CategoriesActivity.this, PromotionActivity.class));
                        break;
                    case "dorsa":
                        startActivity(new Intent(CategoriesActivity.this, PromotionActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });


        // Emptying the shared list first lets the success callback's size check accept the fresh
        // results.
        setContainerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearCategoryCache();
                loadCategories();
            }
        });
    }

    /**
     * Must run before onCreate attaches listeners, since it assigns backLayout and
     * promotionLayout. Zero padding and content insets let the custom toolbar content span the
     * full width.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        toolbar.setBackgroundColor(Util.getColorCompat(getApplicationContext(), R.color.toolbar_color));

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("گالری‌ها");
        titleText.setTextColor(Util.getColorCompat(getApplicationContext(), R.color.toolbar_title_color));

        // The promotion click target is the view with id scoreLayout.
        promotionLayout = (RelativeLayout) findViewById(R.id.scoreLayout);
        iconImage = (ImageView) findViewById(R.id.iconImageView);

        ImageView logoImage = (ImageView) findViewById(R.id.logo);
        logoImage.setImageResource(R.drawable.interdesign_logo);

        backLayout = (RelativeLayout) findViewById(R.id.backButton);
        iconImage.setImageResource(R.drawable.ic_store);

        Util.applyFont(this, titleText);
    }

    /**
     * Both callbacks return to the UI thread before touching the lists or views. On success the
     * results are added only if the shared list is still empty, so entries already present are not
     * duplicated and the new results are dropped. On error the disk cache is the fallback.
     */
    private void loadCategories() {
        DataManager.loadCategories(getApplicationContext(), true, new DataManager.CategoryResult() {
            @Override
            public void onSuccess(final ArrayList<Category> categories) {
                CategoriesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CustomCache.categories.size() == 0) {
                            CustomCache.categories.addAll(categories);
                        }

                        loadLocalCategories();
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                CategoriesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalCategories();
                    }
                });

            }
        });
    }

    /**
     * Splits the shared cache (filled from the disk cache of the last category response when
     * empty) into the three lists by type, shows the titles of the sections that have entries and
     * refreshes the adapters that exist. With nothing to show, the retry container is shown.
     */
    private void loadLocalCategories() {
        // Only an empty shared list is refilled from the stored response under
        // "key_cache_category". That stored object is cast to String and parsed.
        if (CustomCache.categories.size() == 0) {
            Object cached = CacheManager.getInstance(getApplicationContext()).getObject("key_cache_category");
            if (cached != null) {
                CustomCache.categories.addAll(Util.parseCategories((String) cached, getApplicationContext(), false));
            }
        }
        // Clearing and refilling keeps each list the same object the adapters hold.
        categoryList.clear();
        themeList.clear();
        featureList.clear();
        categoryList.addAll(Util.filterByType(CustomCache.categories, 1, false));
        themeList.addAll(Util.filterByType(CustomCache.categories, 2, false));
        featureList.addAll(Util.filterByType(CustomCache.categories, 3, false));
        findViewById(R.id.themeTitle).setVisibility(themeList.size() == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.featuresTitle).setVisibility(featureList.size() == 0 ? View.GONE : View.VISIBLE);
        // All three adapters are created together in onCreate, so checking one covers the others.
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
            themeAdapter.notifyDataSetChanged();
            featureAdapter.notifyDataSetChanged();
        }
        // The retry container shows only when the shared list is empty. A list holding only
        // entries of other types still hides it, even though all three sections are then empty.
        if (CustomCache.categories.size() == 0) {
            showContainer();
        } else {
            hideContainer();
        }
    }

    private void clearCategoryCache() {
        CustomCache.categories.clear();
    }

    /**
     * Linear search by id. It returns -1 when nothing matches.
     */
    private int findCategoryIndex(int id) {
        // The first match wins when ids repeat.
        for (int i = 0; i < CustomCache.categories.size(); i++) {
            if (CustomCache.categories.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }
}
