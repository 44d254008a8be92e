/*
 * Builds the app's feature menu as a column of inflated rows. Each row opens another screen, shows
 * an unsubscribe dialog, shares an image or opens the store, and logs an analytics event first.
 * Rows appear through a chain of animations: a small spacer grows, then a second spacer stretches
 * down the list, and each row's icon and title animate in as that spacer passes it. The activity
 * also acts as the payment result listener. PaymentHelper is set up in onCreate, receives activity
 * results, and is disposed in onDestroy.
 */
package io.vada.tamashakadeh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.hermes.promotion.PromotionActivity;
import io.vada.tamashakadeh.purchase.CafeBazaarPurchaseHelper;
import io.vada.tamashakadeh.purchase.PaymentHelper;
import io.vada.tamashakadeh.ui.DorsaUnsubscribeDialog;
import io.vada.tamashakadeh.ui.IrancellUnsubscribeDialog;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.ShareContent;
import io.vada.tamashakadeh.util.Toast;
import io.vada.tamashakadeh.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen-time tracking comes from the SpentTimeActivity base. Unsubscribe results and payment
 * failures come back through the PaymentResultListener callbacks.
 */
public class MenuActivity extends SpentTimeActivity implements CafeBazaarPurchaseHelper.PaymentResultListener {

    private View spacer, scrollSpacer;
    /**
     * Rows in display order. Their list positions are the case numbers in onCreate and the reveal
     * order in startRowAnimation.
     */
    private ArrayList<RowItem> rowItems;
    private ImageView logoImage;
    /**
     * The LinearLayout that buildRowItems fills with the inflated rows.
     */
    LinearLayout rowContainer;
    private RelativeLayout promotionLayout, backLayout;
    private TextView titleText;
    /**
     * scrollAnimator is kept so a second startRowAnimation call can cancel the running one.
     * iconAnimator only holds the most recently started row animation.
     */
    private ValueAnimator scrollAnimator, iconAnimator;
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Index of the next row to reveal. It only increases, inside the runnable posted from the
     * scroll animation.
     */
    private int animatedRowCount = 0;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Payment method is chosen before the layout is set, so PaymentHelper is ready before any
        // row can open the payment flow.
        PaymentHelper.getInstance(this).selectPaymentMethod(this);
        setContentView(R.layout.activity_menu);
        Log.d("market_target", "cafebazaar");
        initViews();
        animateSpacer();

        // buildRowItems also adds every row to rowContainer, so the rows are on screen before the
        // listeners below are attached to the same views.
        rowItems = buildRowItems();

        // Users for whom shouldShowAd() is false get analytics names with a "Paid_" prefix. Every
        // click handler below follows the same split.
        if(!PreferencesUtil.getInstance(this).shouldShowAd())
            App.getInstance().trackScreen("Paid_Tamashakadeh_MenuActivity");
        else
            App.getInstance().trackScreen("Tamashakadeh_MenuActivity");

        // Row 4 is greyed and disabled from the start unless an operator subscription can be
        // cancelled here. onSuccessful() applies the same style to the layout it is given.
        if (!PreferencesUtil.getInstance(this).isCharkhoonehFlag() && !PreferencesUtil.getInstance(this).isDorsaFlag())
            setDisabledStyle(rowItems.get(4).view, Util.getColorCompat(getApplicationContext(), R.color.light_grey));

        // Each case index matches the position of the row added in buildRowItems. Index 9 is the
        // placeholder row and gets no listener, because no case covers it.
        for (int i = 0; i < rowItems.size(); i++) {
            switch (i) {
                case 0:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_Elastic_Clicked", "Tamashakadeh Menu Elastic click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_Elastic_Clicked", "Tamashakadeh Menu Elastic click");
                            Intent intent = new Intent(MenuActivity.this, ElasticActivity.class);
                            // The cached category data travels to the next screen as the
                            // "categories" extra. ReminderActivity below receives it the same way.
                            intent.putExtra("categories", CustomCache.categories);
                            startActivity(intent);
                        }
                    });
                    break;
                case 1:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_Surpriseme_Clicked", "Tamashakadeh Menu Surpriseme click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_Surpriseme_Clicked", "Tamashakadeh Menu Surpriseme click");
                            Intent intent = new Intent(MenuActivity.this, SurpriseMeActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_Reminder_Clicked", "Tamashakadeh Menu Reminder click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_Reminder_Clicked", "Tamashakadeh Menu Reminder click");
                            Intent intent = new Intent(MenuActivity.this, ReminderActivity.class);
                            intent.putExtra("categories", CustomCache.categories);
                            startActivity(intent);
                        }
                    });
                    break;
                case 3:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_ClearCache_Clicked", "Tamashakadeh Menu ClearCache click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_ClearCache_Clicked", "Tamashakadeh Menu ClearCache click");
                            Intent intent = new Intent(MenuActivity.this, CacheStatusActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case 4:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_Subscribe_Status_Clicked", "Tamashakadeh Menu Subscribe Status click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_Subscribe_Status_Clicked", "Tamashakadeh Menu Subscribe Status click");
                            // The Charkhooneh flag is checked before the Dorsa flag, so with both
                            // set only the Irancell dialog opens. With neither set, the click only
                            // logs the event.
                            if (PreferencesUtil.getInstance(MenuActivity.this.getApplicationContext()).isCharkhoonehFlag()) {
                                new IrancellUnsubscribeDialog(MenuActivity.this).show();
                            } else if (PreferencesUtil.getInstance(MenuActivity.this.getApplicationContext()).isDorsaFlag()) {
                                new DorsaUnsubscribeDialog(MenuActivity.this).show();
                            }
                        }
                    });
                    break;
                case 5:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_Favorites_Clicked", "Tamashakadeh Menu favorites click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_Favorites_Clicked", "Tamashakadeh Menu favorites click");
                            Intent intent = new Intent(MenuActivity.this, FavoriteActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case 6:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ad-supported users are sent to payment once the daily count reaches
                            // 4. The count starts at 0 and is incremented after every click, so
                            // the first four clicks share and the fifth opens payment. Paid users
                            // always share.
                            if (PreferencesUtil.getInstance(MenuActivity.this.getApplicationContext()).shouldShowAd()
                                    && PreferencesUtil.getInstance(MenuActivity.this.getApplicationContext()).getSendToFriendDaily() >= 4) {
                                PaymentHelper.getInstance(MenuActivity.this).showPayment();
                            }
 else {
                                if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                    App.getInstance().trackEvent("Menu", "Paid_Menu_Share_Clicked", "Tamashakadeh Menu Share click");
                                else
                                    App.getInstance().trackEvent("Menu", "Menu_Share_Clicked", "Tamashakadeh Menu Share click");
                                try {
                                    // The share image is read from the ImageLoader disk cache
                                    // directory. If the file is absent, imageUri stays null and
                                    // the dialog is shown without an image.
                                    File imageFile = new File(ImageLoader.getInstance().getDiskCache().getDirectory() + File.separator + "send_friend.jpg");
                                    Uri imageUri = null;
                                    if (imageFile.exists()) {
                                        // FileProvider needs this authority declared in the
                                        // manifest. If it is missing, or the file is outside the
                                        // configured paths, getUriForFile throws and the catch
                                        // below swallows it.
                                        imageUri = FileProvider.getUriForFile(MenuActivity.this.getApplicationContext(), "io.vada.fileprovider", imageFile);
                                    }
                                    String title = getResources().getString(R.string.send_to_friend_title);
                                    String desc = getResources().getString(R.string.send_to_friend_desc);
                                    ShareContent.showImageShareDialog(MenuActivity.this, imageUri, title, desc);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs in both branches, so a click that opens payment still raises
                            // the daily counter.
                            PreferencesUtil.getInstance(MenuActivity.this.getApplicationContext()).incrementSendToFriendDaily();
                        }
                    });
                    break;
                case 7:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_ContactUs_Clicked", "Tamashakadeh Menu ContactUs click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_ContactUs_Clicked", "Tamashakadeh Menu ContactUs click");
                            Intent intent = new Intent(MenuActivity.this, ContactUsActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case 8:
                    rowItems.get(i).view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                                App.getInstance().trackEvent("Menu", "Paid_Menu_Score_Clicked", "Tamashakadeh Menu Score click");
                            else
                                App.getInstance().trackEvent("Menu", "Menu_Score_Clicked", "Tamashakadeh Menu Score click");
                            try {
                                // Setting the package limits the intent to the Bazaar app. If that
                                // app is not installed, startActivity throws
                                // ActivityNotFoundException, which is caught and printed.
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
                                intent.setPackage("com.farsitel.bazaar");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }

        // The header's back area behaves like the system back button.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (!PreferencesUtil.getInstance(this).shouldShowAd())
            App.getInstance().trackScreen("Paid_Tamashakadeh_MenuActivity ");
        else
            App.getInstance().trackScreen("Tamashakadeh_MenuActivity ");

        promotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PreferencesUtil.getInstance(MenuActivity.this).shouldShowAd())
                    App.getInstance().trackEvent("Menu", "Paid_Menu_Promotion_Clicked", "Tamashakadeh paid Menu Promotion click");
                else
                    App.getInstance().trackEvent("Menu", "Menu_Promotion_Clicked", "Tamashakadeh  Menu Promotion click");
                // The switch subject is a literal, so only the "cafebazaar" branch runs. The other
                // branches open PromotionActivity.
                switch ("cafebazaar") {
                    case "cafebazaar":
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the store listing of the developer whose id comes from the
                            // cafebazaar_id string resource. If Bazaar is missing, the exception
                            // is caught as in the rating row.
                            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=" + getString(R.string.cafebazaar_id)));
                            intent.setPackage("com.farsitel.bazaar");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "operator":
                        startActivity(new Intent(MenuActivity.this, PromotionActivity.class));
                        break;
                    case "dorsa":
                        startActivity(new Intent(MenuActivity.this, PromotionActivity.class));
                        break;
                    case "charkhune":
                        startActivity(new Intent(MenuActivity.this, PromotionActivity.class));
                        break;
                }

            }
        });
    }

    /**
     * Builds the custom header on the toolbar. initViews must run before animateSpacer and the
     * click wiring, which use the views it looks up.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Util.getColorCompat(getApplicationContext(), R.color.grey_bg));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zero padding and content insets let the custom header span the full toolbar width
        // without the default start inset.
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        scrollSpacer = findViewById(R.id.scroll_spacer);
        spacer = findViewById(R.id.spacer);
        promotionLayout = (RelativeLayout) findViewById(R.id.navigation_actionbar_promotion_layout);
        logoImage = (ImageView) findViewById(R.id.navigation_actionbar_tamashakadeh_img);
        logoImage.setImageResource(R.drawable.tamsha_titr);
        backLayout = (RelativeLayout) findViewById(R.id.navigation_actionbar_back_layout);
        titleText = (TextView) findViewById(R.id.navigation_actionbar_title_txt);
        titleText.setText("امکانات");
        ImageView backImage = (ImageView) findViewById(R.id.navigation_actionbar_back_img);
        backImage.setImageResource(R.drawable.ic_back_arrow);
        titleText.setTextColor(Util.getColorCompat(getApplicationContext(), R.color.black));
        Util.applyFont(getApplicationContext(), titleText);
    }

    /**
     * Grows the spacer's width and height together from 1dp to 50dp in 400 ms. Only when that
     * finishes does the row animation start, and by then the rows have been laid out and have a
     * measurable height.
     */
    private void animateSpacer() {
        ValueAnimator spacerAnimator = ValueAnimator.ofFloat(Util.dpToPixels(getApplicationContext(), 1), Util.dpToPixels(getApplicationContext(), 50));
        spacerAnimator.setDuration(400);
        spacerAnimator.setInterpolator(new AccelerateInterpolator());
        spacerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaler = (Float) animation.getAnimatedValue();
                spacer.getLayoutParams().height = (int) scaler;
                spacer.getLayoutParams().width = (int) scaler;
                spacer.requestLayout();
            }
        });
        spacerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the second stage. If this animator never reaches its end, no row is
                // revealed.
                startRowAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        spacerAnimator.start();
    }

    /**
     * Animates scrollSpacer's height from 0 to roughly the height of all rows but one, and reveals
     * rows as the value passes each row's bottom edge. Row height is read from the first row, so
     * every row is assumed to be equally tall.
     */
    private void startRowAnimation() {
        DisplayMetrics outmetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outmetrics);
        int h = outmetrics.heightPixels;
        int w = outmetrics.widthPixels;
        final float tabMin = Util.dpToPixels(getApplicationContext(), 0);
        final float tabMax = Util.dpToPixels(getApplicationContext(), h);

        final int rowHeight = rowItems.get(0).view.getHeight();

        // Equals rowHeight * (size - 1) + 10. With 10 rows of 100 px this gives 910, so values
        // pass 100, 200 … 900 and rows 0 to 8 are revealed. Row 9 would need more than 1000 and
        // stays hidden, matching its role as a placeholder.
        final float totalHeight = rowHeight * rowItems.size() - rowHeight + 10;

        // Cancelling first keeps two animators from writing scrollSpacer's height at the same
        // time.
        if (scrollAnimator != null)
            scrollAnimator.cancel();
        scrollAnimator = ValueAnimator.ofFloat(tabMin, totalHeight);
        scrollAnimator.setDuration(800);
        scrollAnimator.setInterpolator(new AccelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float scaler = (Float) animation.getAnimatedValue();
                scrollSpacer.getLayoutParams().height = (int) scaler;
                scrollSpacer.requestLayout();

                // reveal the next row once the spacer has grown past it
                if ((Float) animation.getAnimatedValue() > (animatedRowCount + 1) * rowHeight && animatedRowCount < rowItems.size()) {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            Log.e("Current", animatedRowCount + "");
                            Log.e("Current", ((animatedRowCount + 1) * 180) + "");
                            Log.e("Current", totalHeight + "");

                            // The row index is read and advanced inside the posted runnable, not
                            // in the update callback, so the reveal happens on a later pass of the
                            // main loop.
                            animateRowItem(rowItems.get(animatedRowCount).view);
                            animatedRowCount++;
                        }
                    };
                    handler.postDelayed(r, 0);
                }
            }
        });
        scrollAnimator.start();

    }

    /**
     * Animates one row in. The icon and its background grow from 0 to 35dp over 700 ms, and the
     * title fades in while sliding 10dp left over 1 s. The "running" tag is set once and never
     * cleared, so repeated calls for the same row are ignored.
     */
    public void animateRowItem(View v) {
        final View icon = v.findViewById(R.id.icon);
        if (icon.getTag() == null || !((String) icon.getTag()).equals("running")) {
            icon.setTag("running");
            final View iconBack = v.findViewById(R.id.icon_back);
            final TextView title = (TextView) v.findViewById(R.id.title);

            iconAnimator = ValueAnimator.ofFloat(Util.dpToPixels(getApplicationContext(), 0), Util.dpToPixels(getApplicationContext(), 35));
            iconAnimator.setDuration(700);
            // With the overshoot interpolator, the icon briefly grows past 35dp before settling.
            iconAnimator.setInterpolator(new OvershootInterpolator());
            iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scaler = (Float) animation.getAnimatedValue();
                    icon.getLayoutParams().height = (int) scaler;
                    icon.getLayoutParams().width = (int) scaler;
                    iconBack.getLayoutParams().height = (int) scaler;
                    iconBack.getLayoutParams().width = (int) scaler;
                    icon.requestLayout();
                    iconBack.requestLayout();
                }
            });
            iconAnimator.start();

            title.setVisibility(View.VISIBLE);
            // The title is made visible but fully transparent, so the fade starts from nothing
            // rather than flashing in at full opacity.
            title.setAlpha(0);
            title.animate().setInterpolator(new AccelerateDecelerateInterpolator()).translationX(Util.dpToPixels(getApplicationContext(), -10)).setDuration(1000).alpha(1);
        }
    }

    /**
     * state 4 hides the row but keeps its place in the layout. Any other state fills in the icon
     * and title. The view is returned so it can be passed straight to addView.
     */
    private View bindRow(String title, int icon, View view, int state) {
        switch (state) {
            default:
                ImageView mIcon = (ImageView) view.findViewById(R.id.icon);
                TextView mTitle = (TextView) view.findViewById(R.id.title);
                mIcon.setImageResource(icon);

                Drawable wrappedIcon = mIcon.getDrawable();
                // The drawable is wrapped with DrawableCompat so the grey_bg tint also applies on
                // platform versions without native drawable tinting.
                wrappedIcon = DrawableCompat.wrap(wrappedIcon);
                DrawableCompat.setTint(wrappedIcon, Util.getColorCompat(getApplicationContext(), R.color.grey_bg));
                mIcon.setImageDrawable(wrappedIcon);
                mTitle.setText(title);
                Util.applyFont(getApplicationContext(), mTitle);
                break;
            case 4:
                view.setVisibility(View.INVISIBLE);
                break;
        }
        return view;
    }

    /**
     * Greys the row's title and disables the row view itself, so its clickable state changes along
     * with the colour.
     */
    private View setDisabledStyle(View view, int color) {
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setTextColor(color);
        view.setEnabled(false);
        return view;
    }

    /**
     * Inflates one menu_list row per entry, with no parent, and adds them in order. The ten
     * entries fix the indices used by onCreate's listener switch and the reveal animation.
     */
    private ArrayList<RowItem> buildRowItems() {
        rowContainer = (LinearLayout) findViewById(R.id.list);
        LayoutInflater mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<RowItem> temp = new ArrayList<>();
        temp.add(new RowItem(R.drawable.ic_menu_city, "شهرفرنگ", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_cinema, "شگفتانه", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_reminder, "یادآوری", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_memory, "خالی\u200cکردن حافظه", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_info, "وضعیت اشتراک", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_favorite, "علاقه\u200cمندی\u200cها", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_friends, "ارسال برای دوستان", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_contact, "ارتباط با ما", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.ic_menu_star, "امتیاز در بازار", mInflater.inflate(R.layout.menu_list, null)));
        temp.add(new RowItem(R.drawable.tamsha_ic, "", mInflater.inflate(R.layout.menu_list, null)));

        // Stops one short of the end so the last entry can be added separately with the hiding
        // state.
        for (int i = 0; i < temp.size() - 1; i++) {
            rowContainer.addView(bindRow(temp.get(i).title, temp.get(i).iconRes, temp.get(i).view, 0));
        }
        // the last row is only an invisible placeholder
        rowContainer.addView(bindRow(temp.get(temp.size() - 1).title, temp.get(temp.size() - 1).iconRes, temp.get(temp.size() - 1).view, 4));

        return temp;
    }

    /**
     * Called with the layout to grey out after a successful unsubscribe. The view comes from the
     * caller, and a success toast follows.
     */
    @Override
    public void onSuccessful(View layout) {
        setDisabledStyle(layout, Util.getColorCompat(getApplicationContext(), R.color.light_grey));
        Toast.showCustomToast(this, getString(R.string.unsubscribe_success_msg), android.widget.Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPaymentFailed() {
        Toast.showCustomToast(this, "پرداخت شما ناموفق بود.", android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * A cancelled payment leaves the screen unchanged.
     */
    @Override
    public void onPaymentCancelled() {

    }

    /**
     * Purchase flows started by PaymentHelper report back here, so each result is forwarded
     * unchanged for the helper to handle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MenuActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        PaymentHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onDestroy() {
        // Helpers are disposed before the base class tears down the activity.
        PaymentHelper.getInstance(this).disposeHelpers();
        super.onDestroy();
    }

    /**
     * Pairs a row's icon resource and title with its inflated view. The stored view is the same
     * one added to rowContainer, so listeners and animations act on the visible row.
     */
    private class RowItem {
        public int iconRes;
        public String title;
        public View view;

        public RowItem(int iconRes, String title, View view) {
            this.iconRes = iconRes;
            this.title = title;
            this.view = view;
        }

    }
}
