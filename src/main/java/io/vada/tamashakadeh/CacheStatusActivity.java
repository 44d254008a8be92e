/*
 * Shows device storage as a three-part bar (used space excluding the image cache, the image cache,
 * free space) with megabyte figures, and lets the user clear the image loader caches. onCreate
 * records a screen view, binds the views, attaches reveal listeners to the three lines, and fills
 * the figures through updateUsage. A clear-cache click empties the caches at once and spins the
 * circle for two seconds. Only when the spin ends are the figures recomputed and the circle faded
 * out. bindViews must run first, because every later step uses the fields it sets.
 */
package io.vada.tamashakadeh;

import android.animation.Animator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vada.tamashakadeh.ui.Circle;
import io.vada.tamashakadeh.ui.CircleAngleAnimation;
import io.vada.tamashakadeh.ui.LinePathView;
import io.vada.tamashakadeh.ui.MemoryDetailView;
import io.vada.tamashakadeh.util.CustomTypefaceSpan;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.StorageUtil;
import io.vada.tamashakadeh.util.Util;

public class CacheStatusActivity extends SpentTimeActivity {

    private RelativeLayout backButton;
    private TextView titleText;

    /**
     * Receives the three percentages computed in updateUsage.
     */
    private MemoryDetailView memoryDetailView;
    /**
     * Each line's animation end reveals the matching label and size text.
     */
    private LinePathView usedLine;
    private LinePathView cacheLine;
    private LinePathView freeLine;

    private TextView usedLabel;
    private TextView cacheLabel;
    private TextView freeLabel;

    /**
     * Rewritten by updateUsage as a styled number followed by a suffix.
     */
    private TextView usedSizeText;
    private TextView cacheSizeText;
    private TextView freeSizeText;

    private LinearLayout clearCacheButton;
    private TextView clearText;

    /**
     * Spun to 360 degrees while the cache is being cleared.
     */
    private Circle circleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_status);


        // The screen name gains a "Paid_" prefix when ads are off.
        if (!PreferencesUtil.getInstance(this).shouldShowAd()) {
            App.getInstance().trackScreen("Paid_Tamashakadeh_CacheStatusActivity");
        } else {
            App.getInstance().trackScreen("Tamashakadeh_CacheStatusActivity");
        }

        bindViews();

        // Only attaches listeners; nothing in this class starts the line animations.
        startLineAnimations();

        // Runs after bindViews because it writes into the bound bar and size texts.
        updateUsage();

        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caches are cleared before the animation, but the bar and figures keep their
                // old values until onAnimationEnd calls updateUsage.
                ImageLoaderUtil.clearCaches();


                // Target angle 360 over 2000 ms, easing in and out.
                final CircleAngleAnimation animation = new CircleAngleAnimation(circleView, 360);
                animation.setDuration(2000);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Recomputes with the now emptied cache, so the cache block and figure
                        // shrink before the circle fades.
                        updateUsage();
                        // Fades the circle to alpha 0 over 1000 ms.
                        circleView.animate()
                                .alpha(0f)
                                .setDuration(1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                circleView.startAnimation(animation);


                // The event action also gains a "Paid_" prefix when ads are off.
                if (!PreferencesUtil.getInstance(CacheStatusActivity.this).shouldShowAd()) {
                    App.getInstance().trackEvent("Tamashakadeh_CacheStatusActivity", "Paid_Clear_Cache_Clicked", "Tamashakadeh Clear Cache");
                } else {
                    App.getInstance().trackEvent("Tamashakadeh_CacheStatusActivity", "Clear_Cache_Clicked", "Tamashakadeh Clear Cache");
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Uses whole megabytes, with used = total - free, and turns each block into a percent of
     * total. Example: total 1000, free 400, cache 50 gives used 600 and blocks 55, 5 and 40. The
     * cache block is carved out of used, so the three always add up to 100.
     */
    private void updateUsage() {
        long totalMem = StorageUtil.bytesToMegabytes(StorageUtil.getTotalBytes());
        long freeMem = StorageUtil.bytesToMegabytes(StorageUtil.getAvailableBytes());

        long usedMem = totalMem - freeMem;

        // The cast drops the fraction: a 12.7 MB cache counts as 12.
        int cacheSize = (int) ImageLoaderUtil.getDiskCacheSizeMb();

        float[] blockValues = new float[] {
                usedMem * 100f / totalMem - cacheSize * 100f / totalMem,
                cacheSize * 100f / totalMem,
                freeMem * 100f / totalMem
        };

        // keep a tiny but non-empty cache visible in the bar
        if(Math.floor(blockValues[1] * 10) == 0 && cacheSize != 0) {
            blockValues[0] = blockValues[0] - 0.3f;
            blockValues[1] = blockValues[1] + 0.3f;
        }
        memoryDetailView.setBlockProgress(blockValues);

        // Each figure passes through Util.toPersianDigits before display. The text set here is
        // what the span code below reads back.
        usedSizeText.setText(Util.toPersianDigits("" + (int) Math.floor(usedMem)));
        cacheSizeText.setText(Util.toPersianDigits("" + (int) Math.floor(cacheSize)));
        freeSizeText.setText(Util.toPersianDigits("" + (int) Math.floor(freeMem)));


        SpannableStringBuilder usedSizeBuilder = new SpannableStringBuilder(usedSizeText.getText() + " مگابایت");
        usedSizeBuilder.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())),
                0, usedSizeText.getText().length() + " مگابایت".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        usedSizeBuilder.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.text_primary)),
                0, usedSizeText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usedSizeBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                0, usedSizeText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usedSizeText.setText(usedSizeBuilder);

        // Same styling as the used figure.
        SpannableStringBuilder cacheSizeBuilder = new SpannableStringBuilder(cacheSizeText.getText() + " مگابایت");
        cacheSizeBuilder.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())),
                0, cacheSizeText.getText().length() + " مگابایت".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        cacheSizeBuilder.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.text_primary)),
                0, cacheSizeText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cacheSizeBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                0, cacheSizeText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cacheSizeText.setText(cacheSizeBuilder);

        // Same styling as the used figure.
        SpannableStringBuilder freeSizeBuilder = new SpannableStringBuilder(freeSizeText.getText() + " مگابایت");
        freeSizeBuilder.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())),
                0, freeSizeText.getText().length() + " مگابایت".length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        freeSizeBuilder.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.text_primary)),
                0, freeSizeText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        freeSizeBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                0, freeSizeText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        freeSizeText.setText(freeSizeBuilder);

    }

    /**
     * Each cast assumes the view type in R.layout.activity_cache_status; any other type throws
     * ClassCastException here.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("حافظه");

        backButton = (RelativeLayout) findViewById(R.id.backButton);

        circleView = (Circle) findViewById(R.id.circle);

        clearText = (TextView) findViewById(R.id.clearText);
        clearCacheButton = (LinearLayout) findViewById(R.id.clearCacheButton);

        memoryDetailView = (MemoryDetailView) findViewById(R.id.barView);

        usedLabel = (TextView) findViewById(R.id.usedText);
        cacheLabel = (TextView) findViewById(R.id.cachedText);
        freeLabel = (TextView) findViewById(R.id.freeText);

        usedSizeText = (TextView) findViewById(R.id.usedSizeText);
        cacheSizeText = (TextView) findViewById(R.id.cachedSizeText);
        freeSizeText = (TextView) findViewById(R.id.freeSizeText);

        usedLine = (LinePathView) findViewById(R.id.usedLine);
        cacheLine = (LinePathView) findViewById(R.id.cachedLine);
        freeLine = (LinePathView) findViewById(R.id.freeLine);

        // One font call covers the title, labels, size texts and clear button text.
        Util.applyFont(getApplicationContext(), usedLabel, cacheLabel, freeLabel, titleText,
                usedSizeText, cacheSizeText, freeSizeText, clearText);
    }

    /**
     * Three listeners that differ only in their views. When a line's animation ends, its label and
     * size text become visible, drop to alpha 0, then fade to 1 while sliding 10 px left over 300
     * ms.
     */
    private void startLineAnimations() {
        usedLine.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting alpha 0 right after making the views visible starts the fade from fully
                // transparent.
                usedLabel.setVisibility(View.VISIBLE);
                usedSizeText.setVisibility(View.VISIBLE);

                usedLabel.setAlpha(0f);
                usedSizeText.setAlpha(0f);

                usedLabel.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(-10)
                        .setDuration(300).alpha(1f);

                usedSizeText.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(-10)
                        .setDuration(300).alpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Same reveal for the cache label and size.
        cacheLine.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cacheLabel.setVisibility(View.VISIBLE);
                cacheSizeText.setVisibility(View.VISIBLE);

                cacheLabel.setAlpha(0f);
                cacheSizeText.setAlpha(0f);

                cacheLabel.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(-10)
                        .setDuration(300).alpha(1f);

                cacheSizeText.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(-10)
                        .setDuration(300).alpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Same reveal for the free label and size.
        freeLine.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                freeLabel.setVisibility(View.VISIBLE);
                freeSizeText.setVisibility(View.VISIBLE);

                freeLabel.setAlpha(0f);
                freeSizeText.setAlpha(0f);

                freeLabel.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(-10)
                        .setDuration(300).alpha(1f);

                freeSizeText.animate()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationX(-10)
                        .setDuration(300).alpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
