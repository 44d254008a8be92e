/*
 * Settings screen for the elastic background: a switch turns it on, a seek bar picks how often the
 * change happens, and a two-column grid picks the categories used. Turning the switch on goes
 * through PaymentHelper's payment dialog while PreferencesUtil still reports that ads should show;
 * the dialog callbacks then set the switch and the ELASTIC flag. Switch changes drive
 * animateHeight, which grows or shrinks a spacer and reveals or hides the options panel. onCreate
 * and onResume restore choices from PreferencesUtil. onStop saves the selected categories and,
 * when enabled, schedules the change through TamashakadehAlaramManager with the chosen interval.
 */
package io.vada.tamashakadeh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vada.tamashakadeh.adapter.MultiSelectRecyclerViewAdapter;
import io.vada.tamashakadeh.manager.TamashakadehAlaramManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.purchase.PaymentHelper;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.CustomTypefaceSpan;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.RtlGridLayoutManager;
import io.vada.tamashakadeh.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class ElasticActivity extends SpentTimeActivity {

    private TextView descriptionView;
    private SwitchCompat elasticSwitch;
    private LinearLayout optionsLayout;
    private View spacerView;
    /**
     * Current spacer animation, kept so a new toggle can cancel the running one before starting
     * its own.
     */
    private ValueAnimator sizeAnimator;
    /**
     * Current fade on the options panel, kept so it can be cancelled before a new one is attached.
     */
    private Animation fadeAnimation;
    private SeekBar timeSeekBar;
    private TextView timeHintView;
    /**
     * Labels and interval values come from two resource arrays read by the same seek-bar progress,
     * so position N of one belongs to position N of the other.
     */
    private String[] timeLabels;
    private String[] intervalValues;
    private RecyclerView categoryRecycler;
    private MultiSelectRecyclerViewAdapter adapter;
    /**
     * Categories for the grid, rebuilt from CustomCache in setupCategories.
     */
    private ArrayList<Category> categories;
    private PreferencesUtil prefs;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elastic);
        //  analytics
        if (!PreferencesUtil.getInstance(this).shouldShowAd()) {
            App.getInstance().trackScreen("Paid_Tamashakadeh_ElasticActivity");
        } else {
            App.getInstance().trackScreen("Tamashakadeh_ElasticActivity");
        }
        categories = new ArrayList<>();

        // Assigns the view fields the listeners below use and styles the description, so it must
        // run before them.
        bindViews();
        this.prefs = PreferencesUtil.getInstance(this);
        PaymentHelper.getInstance(this);


        timeLabels = getResources().getStringArray(R.array.elastictime_labels);
        intervalValues = getResources().getStringArray(R.array.elastictime_values);
        //  event handlers
        elasticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every setChecked call in this listener re-enters it. For example,
                // setChecked(false) on the unpaid path immediately runs the disable branch, which
                // shrinks the spacer and writes ELASTIC false.
                if (b) { // Enable Elastic Background
                    // if user has already purchased enable background with out restriction
                    if (PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()) {
                        elasticSwitch.setChecked(false); // don't switch till user confirms the payment
                        // The dialog reports through one of three callbacks, and each leaves the
                        // switch and the ELASTIC flag in matching states.
                        PaymentHelper.getInstance(ElasticActivity.this).showPaymentDialog(new PaymentHelper.PaymentResultListener() {
                            @Override
                            public void onSuccess(View view) {
                                // payment is successful
                                elasticSwitch.setChecked(true);
                                animateHeight(false);
                                App.getInstance().trackEvent("Elastic Background", "Paid_Elastic_On", "Payment Successful. Enable Elastic Background");
                                prefs.setFlag("ELASTIC", true);
                            }

                            @Override
                            public void onFailure() {
                                // payment has failed!
                                elasticSwitch.setChecked(false);
                                prefs.setFlag("ELASTIC", false);
                            }

                            @Override
                            public void onCancel() {
                                // user clicked cancel button.
                                // if the purchase went through in the meantime, enable it anyway
                                if(!PreferencesUtil.getInstance(getApplicationContext()).shouldShowAd()){
                                    elasticSwitch.setChecked(true);
                                    animateHeight(false);
                                    App.getInstance().trackEvent("Elastic Background", "Paid_Elastic_On", "Cancel Button Clicked after sending SMS. Enable Elastic Background");
                                    prefs.setFlag("ELASTIC", true);
                                }else{
                                    // not purchased yet
                                    elasticSwitch.setChecked(false);
                                    prefs.setFlag("ELASTIC", false);
                                }
                            }
                        });

                    } else {
                        // user has already paid
                        animateHeight(false);
                        App.getInstance().trackEvent("Elastic Background", "Paid_Elastic_On", "Enable Elastic Background");
                        prefs.setFlag("ELASTIC", true);
                    }
                } else { // Disable Elastic Background
                    animateHeight(true);
                    App.getInstance().trackEvent("Elastic Background", "Paid_Elastic_Off", "Disable Elastic Background");
                    prefs.setFlag("ELASTIC", false);
                }
            }
        });

        // Tapping the description toggles the switch, so it goes through the same listener as a
        // direct toggle.
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                elasticSwitch.setChecked(!elasticSwitch.isChecked());
            }
        });
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is used directly as an index into timeLabels.
                setTimeHint(timeLabels[i]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Clamps a stored index past the end of the labels: with five labels a stored 6 becomes 4,
        // so the lookups on the next two lines stay in range.
        if (prefs.getIntOrOne("ELASTIC_TIME") >= timeLabels.length) {
            prefs.setInt("ELASTIC_TIME", timeLabels.length - 1);
        }
        setTimeHint(timeLabels[prefs.getIntOrOne("ELASTIC_TIME")]);
        timeSeekBar.setProgress(prefs.getIntOrOne("ELASTIC_TIME"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs after prefs is set, since it reads ELASTIC to decide whether saved selections are
        // restored.
        setupCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The restored flag goes through setChecked. When it differs from the switch's current
        // state the listener runs, so an enabled flag on a fresh screen takes the enable path and
        // expands the options.
        if (prefs.getFlag("ELASTIC")) {
            elasticSwitch.setChecked(true);
        } else {
            elasticSwitch.setChecked(false);
        }

    }

    private void styleDescription() {
        // Builds on the view's current text, so each call appends the notice again; bindViews
        // calls it once. The appended part starts with two line breaks, and the seven characters
        // starting at the first of them are colored and bolded.
        String descriptionString = this.descriptionView.getText().toString();

        String str = descriptionString + "\n\n\u062a\u0648\u062c\u0647: \u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a.";

        SpannableStringBuilder ssb;
        ssb = new SpannableStringBuilder(str);
        // INCLUSIVE_INCLUSIVE lets the app-font span also cover text later inserted at either
        // edge.
        ssb.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // highlight the line breaks and the warning label that follow the description
        ssb.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.primary_text)), descriptionString.length(), descriptionString.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new StyleSpan(Typeface.BOLD), descriptionString.length(), descriptionString.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.descriptionView.setText(ssb);
    }

    /**
     * The label sits between the prefix and suffix with one space on each side, so the color and
     * bold spans cover only the label. For a label of length 4 they run from prefix.length()+1 up
     * to prefix.length()+5.
     */
    private void setTimeHint(String timeString) {
        if (timeString == null) {
            timeString = "";
        }
        final String prefix = "\u062a\u0635\u0648\u06cc\u0631 \u067e\u0633\u200c\u0632\u0645\u06cc\u0646\u0647 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0647\u0631";
        final String str = prefix + " " + timeString + " " + "\u0639\u0648\u0636 \u062e\u0648\u0627\u0647\u062f \u0634\u062f.";
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.primary_text)), prefix.length() + 1, prefix.length() + 1 + timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), prefix.length()+1, prefix.length() + 1 + timeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeHintView.setText(ssb);
    }

    /**
     * Looks up the views, sets the title text and the app font on three text views, then styles
     * the description.
     */
    private void bindViews() {
        descriptionView = (TextView) findViewById(R.id.tvxDescription);
        elasticSwitch = (SwitchCompat) findViewById(R.id.switchElastic);
        optionsLayout = (LinearLayout) findViewById(R.id.llElasticOptions);
        spacerView = findViewById(R.id.spacer);
        TextView tvxTitle = (TextView) findViewById(R.id.tvxTitle);
        tvxTitle.setText("\u0634\u0647\u0631 \u0641\u0631\u0646\u06af");
        backLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);
        timeHintView = (TextView) findViewById(R.id.tvx_timehint);
        timeSeekBar = (SeekBar) findViewById(R.id.sbar_timerange);
        Util.applyFont(getApplicationContext(), descriptionView, timeHintView, tvxTitle);
        styleDescription();
    }

    /**
     * Hiding shrinks the spacer from 150 dp to 90 dp and showing grows it from 90 dp to 150 dp,
     * over 500 ms with a bounce curve.
     */
    private void animateHeight(final boolean hide) {
        float fromSize;
        float toSize;
        if (hide) {
            fromSize = Util.dpToPixels(getApplicationContext(), 150);
            toSize = Util.dpToPixels(getApplicationContext(), 90);
        } else {
            fromSize = Util.dpToPixels(getApplicationContext(), 90);
            toSize = Util.dpToPixels(getApplicationContext(), 150);
        }
        // A running animation is cancelled first so two animators do not both write the spacer
        // height.
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }
        sizeAnimator = ValueAnimator.ofFloat(fromSize, toSize);
        sizeAnimator.setDuration(500);
        sizeAnimator.setInterpolator(new BounceInterpolator());
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float size = (float) valueAnimator.getAnimatedValue();
                // Each frame writes the height into the spacer's existing layout params and
                // requests a layout so it takes effect.
                spacerView.getLayoutParams().height = (int) size;
                spacerView.requestLayout();

                // while expanding, reveal the options panel once past the halfway point
                if (valueAnimator.getCurrentPlayTime() > 250 && !hide && optionsLayout.getVisibility() == View.INVISIBLE) {
                    // The INVISIBLE check above means the panel is revealed and faded in at most
                    // once per expansion.
                    optionsLayout.setVisibility(View.VISIBLE);
                    fadePanel(false);
                }
            }
        });
        sizeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // When hiding, the panel disappears at the start rather than after the shrink
                // finishes.
                if (hide && optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        sizeAnimator.start();
    }

    private void fadePanel(boolean fadeOut) {
        // Cancels any earlier fade, then attaches a 500 ms alpha animation: fading out uses an
        // accelerating curve, fading in a decelerating one.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        if (fadeOut) {
            fadeAnimation = new AlphaAnimation(1, 0);
            fadeAnimation.setInterpolator(new AccelerateInterpolator());
            fadeAnimation.setDuration(500);
        } else {
            fadeAnimation = new AlphaAnimation(0, 1);
            fadeAnimation.setInterpolator(new DecelerateInterpolator());
            fadeAnimation.setDuration(500);
        }
        optionsLayout.setAnimation(fadeAnimation);
    }

    private void setupCategories() {
        ArrayList<Integer> selectedCategoryIdsDB = new
                ArrayList<>();
        // Saved selections are restored only while ELASTIC is on; otherwise the grid starts with
        // nothing selected.
        if (prefs.getFlag("ELASTIC")) {
            selectedCategoryIdsDB.addAll(prefs.getIntegerList("ELASTIC_CATEGORIES"));
        }

        categoryRecycler = (RecyclerView) findViewById(R.id.category_recycler);
        categoryRecycler.setHasFixedSize(true);
        // Two columns, laid out by RtlGridLayoutManager.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, 2);
        categoryRecycler.setLayoutManager(layoutManager);

        for (Category category : CustomCache.categories) {
            if (category.getType() == 1) {
                categories.add(category);
            }
        }

        // copy all categories.
        categories = (ArrayList<Category>) CustomCache.categories.clone();

        // drop the first category
        Collections.reverse(categories);
        if (categories.size() > 0) {
            categories.remove(categories.size() - 1);
        }
        Collections.reverse(categories);

        ArrayList<Category> sortedCategories = new ArrayList<>();
        final String favoritesString = "\u0639\u0644\u0627\u0642\u0647\u200c\u0645\u0646\u062f\u06cc\u200c\u0647\u0627";
        // The favorites entry is created here rather than taken from the cache, carrying the fixed
        // title and the current count of favorite wallpapers; types 3, 1 and 2 follow in that
        // order.
        sortedCategories.add(new Category(0, favoritesString, "", "#ffffff", favoritesString, PreferencesUtil.getInstance(this).getFavoriteWallpapers().size(), 1));
        // favorites first, then the categories grouped by type
        sortedCategories.addAll(Util.filterByType(categories, 3, true));
        sortedCategories.addAll(Util.filterByType(categories, 1, true));
        sortedCategories.addAll(Util.filterByType(categories, 2, true));

        // The adapter gets the restored ids, and onStop reads the selection back through
        // getSelectedIds.
        adapter = new MultiSelectRecyclerViewAdapter(getApplicationContext(), this, sortedCategories, selectedCategoryIdsDB);
        categoryRecycler.setAdapter(adapter);


        Log.d("ss", "ss");
    }

    @Override
    protected void onStop() {
        // Selected category ids are saved on every stop, whether the feature is enabled or not.
        prefs.setIntegerList("ELASTIC_CATEGORIES", adapter.getSelectedIds());
        if (prefs.getFlag("ELASTIC")) {
            // The same seek-bar progress picks the interval here and the label shown on screen,
            // and the interval string is parsed as a long.
            long interval = Long.parseLong(intervalValues[timeSeekBar.getProgress()]);
            TamashakadehAlaramManager.scheduleElasticWallpaperChange(getApplicationContext(), interval);
            // ELASTIC_TIME is written only while enabled, so a position chosen while disabled is
            // not kept.
            prefs.setInt("ELASTIC_TIME", timeSeekBar.getProgress());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the helpers of the PaymentHelper instance obtained for this context.
        PaymentHelper.getInstance(this).disposeHelpers();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to PaymentHelper without the superclass handler, which is how the
        // payment flow started from the switch gets its answer.
        PaymentHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
