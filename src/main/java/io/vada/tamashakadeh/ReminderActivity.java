/*
 * Runs a settings screen where a switch turns a reminder on or off and a two-column grid picks
 * categories for it. The switch listener saves the "REMINDER" flag, reports an analytics event and
 * animates a spacer and options panel: it expands when the switch is on and collapses when off.
 * The grid adapter starts from the saved category ids, but only while the flag is set. onStop
 * writes the adapter's selection back to preferences and schedules the reminder when the flag is
 * on. In onCreate, views are bound and preferences assigned before the listeners, the grid and the
 * initial switch state use them.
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
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vada.tamashakadeh.adapter.MultiSelectRecyclerViewAdapter;
import io.vada.tamashakadeh.manager.TamashakadehAlaramManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.util.CustomCache;
import io.vada.tamashakadeh.util.CustomTypefaceSpan;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.RtlGridLayoutManager;
import io.vada.tamashakadeh.util.Util;

import java.util.ArrayList;

public class ReminderActivity extends SpentTimeActivity {

    private MultiSelectRecyclerViewAdapter adapter;

    private TextView descriptionText;
    private SwitchCompat reminderSwitch;
    private LinearLayout optionsLayout;
    private View spacerView;
    private TextView titleText;
    private RelativeLayout backLayout;
    private ValueAnimator heightAnimator;
    private Animation fadeAnimation;
    private PreferencesUtil preferences;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder);

        // The screen name depends on shouldShowAd: when ads are off the "Paid_" variant is
        // tracked, the same rule the switch events below follow.
        if(!PreferencesUtil.getInstance(ReminderActivity.this).shouldShowAd())
            App.getInstance().trackScreen("Paid_Tamashakadeh_ReminderActivity");
        else
            App.getInstance().trackScreen("Tamashakadeh_ReminderActivity");

        bindViews();

        preferences = PreferencesUtil.getInstance(this);

        // Checking the switch expands the panel (collapse false) and stores true. Unchecking
        // collapses it and stores false, so the stored flag always mirrors the switch.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    animateOptionsPanel(false);
                    if(!PreferencesUtil.getInstance(ReminderActivity.this).shouldShowAd())
                        App.getInstance().trackEvent("Reminder", "Paid_Reminder_On", "Enable Reminder");
                    else
                        App.getInstance().trackEvent("Reminder", "Reminder_On", "Enable Reminder");
                    preferences.setFlag("REMINDER", true);
                } else {
                    animateOptionsPanel(true);
                    if(!PreferencesUtil.getInstance(ReminderActivity.this).shouldShowAd())
                        App.getInstance().trackEvent("Reminder", "Paid_Reminder_Off", "Disable Reminder");
                    else
                        App.getInstance().trackEvent("Reminder", "Reminder_Off", "Disable Reminder");
                    preferences.setFlag("REMINDER", false);
                }
            }
        });

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the description flips the switch, which runs the same listener as a
                // direct toggle.
                reminderSwitch.setChecked(!reminderSwitch.isChecked());
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // This must run after preferences is assigned, because it reads the flag and the saved
        // category ids.
        setupCategoryList();

        // setChecked fires the listener only when it changes the switch's state. When it does, the
        // panel animates and the same flag value is saved again.
        if(preferences.getFlag("REMINDER"))
            reminderSwitch.setChecked(true);
        else
            reminderSwitch.setChecked(false);

        buildDescription();
    }

    /**
     * Span offsets below are computed from the same literal pieces as text. If any piece changes,
     * every offset must change with it.
     */
    private void buildDescription() {
        // The text is built from a heading piece, a body sentence, two newline characters and a
        // closing piece. The span offsets below are sums of these pieces' lengths.
        String text = "انتخاب یادآوری، " +
                "با فعال\u200cکردن این گزینه، از انتشار تصاویر جدید در هر گالری، با\u200cخبر می\u200cشوید." +
                "\n\n" + "توجه: این قابلیت آنلاین است.";
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        // The font span covers the whole text. EXCLUSIVE_INCLUSIVE lets it also cover characters
        // appended at the end.
        str.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Only the heading piece is coloured, from 0 to its length.
        str.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.md_red_400)), 0,
                "انتخاب یادآوری، ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Highlight the "note" label that follows the two line breaks
        str.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.md_red_400)),
                "انتخاب یادآوری، ".length() + "با فعال\u200cکردن این گزینه، از انتشار تصاویر جدید در هر گالری، با\u200cخبر می\u200cشوید.".length() + 2,
                "انتخاب یادآوری، ".length() + "با فعال\u200cکردن این گزینه، از انتشار تصاویر جدید در هر گالری، با\u200cخبر می\u200cشوید.".length() + 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This uses the same range as the colour span above. Adding 2 to the heading and body
        // lengths skips the two newlines, and adding 7 ends the span five characters into the
        // closing piece.
        str.setSpan(new StyleSpan(Typeface.BOLD),
                "انتخاب یادآوری، ".length() + "با فعال\u200cکردن این گزینه، از انتشار تصاویر جدید در هر گالری، با\u200cخبر می\u200cشوید.".length() + 2,
                "انتخاب یادآوری، ".length() + "با فعال\u200cکردن این گزینه، از انتشار تصاویر جدید در هر گالری، با\u200cخبر می\u200cشوید.".length() + 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The heading piece gets bold as well as colour, so both label spans are styled the same
        // way.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0,
                "انتخاب یادآوری، ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        descriptionText.setText(str);
    }

    /**
     * Every view field used by onCreate's listeners and by the animations is looked up here, so
     * this must run before any of them.
     */
    private void bindViews() {
        descriptionText = (TextView) findViewById(R.id.description);
        reminderSwitch = (SwitchCompat) findViewById(R.id.reminderSwitch);
        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
        spacerView = findViewById(R.id.spacerView);
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("یادآوری");
        Util.applyFont(getApplicationContext(), descriptionText, titleText);
    }

    /**
     * Animates the spacer height between 150dp and 90dp. With collapse true it goes 150 to 90 and
     * hides the options at start. With false it goes 90 to 150 and reveals them.
     */
    private void animateOptionsPanel(final boolean collapse) {
        float fromVal, toVal;
        if(collapse == true) {
            fromVal = Util.dpToPixels(getApplicationContext(), 150);
            toVal = Util.dpToPixels(getApplicationContext(), 90);
        } else {
            fromVal = Util.dpToPixels(getApplicationContext(), 90);
            toVal = Util.dpToPixels(getApplicationContext(), 150);
        }

        // Cancelling the previous animator keeps two animators from writing the spacer height at
        // once when the switch is toggled quickly.
        if(heightAnimator != null)
            heightAnimator.cancel();

        // Both ends are converted from dp to pixels because the value is written directly as a
        // layout height.
        heightAnimator = ValueAnimator.ofFloat(fromVal, toVal);
        heightAnimator.setDuration(500);
        heightAnimator.setInterpolator(new BounceInterpolator());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                // The height is truncated to whole pixels. requestLayout is needed, since changing
                // the LayoutParams field alone does not re-measure the view.
                spacerView.getLayoutParams().height = (int) val;
                spacerView.requestLayout();

                // On expand, the options appear once the animation is past 250 ms, half of its 500
                // ms duration. The INVISIBLE check makes the reveal and fade-in happen once, not
                // on every frame. If the options are already visible, no fade runs.
                if(animation.getCurrentPlayTime() > 250 && collapse == false && optionsLayout.getVisibility() == View.INVISIBLE) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    animateFade(false);
                }
            }
        });
        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // On collapse, the options are hidden immediately at start rather than faded, so
                // only the spacer visibly animates.
                if(collapse == true && optionsLayout.getVisibility() == View.VISIBLE)
                    optionsLayout.setVisibility(View.INVISIBLE);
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
        heightAnimator.start();
    }

    /**
     * fadeOut true fades out over 500ms. false fades in over 500ms.
     */
    private void animateFade(final boolean fadeOut) {
        // The previous fade is cancelled so that only the new animation stays attached to
        // optionsLayout.
        if(fadeAnimation != null)
            fadeAnimation.cancel();

        if(fadeOut == true) {
            fadeAnimation = new AlphaAnimation(1f, 0f);
            fadeAnimation.setInterpolator(new AccelerateInterpolator());
            fadeAnimation.setDuration(500);
        }
        else {
            fadeAnimation = new AlphaAnimation(0f, 1f);
            fadeAnimation.setInterpolator(new DecelerateInterpolator());
            fadeAnimation.setDuration(500);
        }
        // setAnimation attaches the animation to the view without calling startAnimation.
        optionsLayout.setAnimation(fadeAnimation);
    }

    private void setupCategoryList() {
        ArrayList<Integer> ids = new ArrayList<>();
        // Saved ids are preselected only while the reminder is enabled. With the flag off, the
        // grid starts with nothing selected.
        if(preferences.getFlag("REMINDER"))
            ids.addAll(preferences.getIntegerList("REMINDER_CATEGORIES"));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The grid has two columns, laid out by the project's RTL grid manager.
        final RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);
        // The filter receives a clone of the shared cached list, not the cache object itself. The
        // arguments 1 and true are passed as they stand.
        ArrayList<Category> selectedCategories = Util.filterByType(
                (ArrayList<Category>) CustomCache.categories.clone(),
                1, true);
        adapter = new MultiSelectRecyclerViewAdapter(getApplicationContext(), ReminderActivity.this, selectedCategories, ids);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        // The current selection is saved on every stop, even when the reminder is off. Saving
        // happens before the reminder is scheduled with the argument 30.
        preferences.setIntegerList("REMINDER_CATEGORIES", adapter.getSelectedIds());
        if(preferences.getFlag("REMINDER"))
            TamashakadehAlaramManager.scheduleReminder(ReminderActivity.this, 30);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after super.onBackPressed, which the back-arrow click handler also goes
        // through.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
