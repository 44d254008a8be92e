/*
 * Base activity for the app's screens. It adds up the seconds spent between onStart and onStop
 * into the "totla_time" preference, and after each setContentView it looks up an optional banner
 * container and progress bar in the new layout. The show and hide helpers act on those views and
 * do nothing when the current layout lacks them, so subclasses can call them whatever layout they
 * use.
 */
package io.vada.tamashakadeh;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SpentTimeActivity extends AppCompatActivity {
    public int animationDuration = 1200;
    /**
     * Start and stop times in milliseconds and the whole seconds between them for the current
     * visible period; onStop sets all three back to zero.
     */
    long startTime;
    long endTime;
    long elapsedSeconds;
    private ImageView pulseIcon;
    private ViewGroup container;
    private ProgressBar progressBar;
    private ImageView bounceIcon;

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so AppCompat can
        // use vector drawables from resources on every screen built on this class.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Timing restarts on every onStart, so only periods while the activity is started are
        // counted.
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        endTime = Calendar.getInstance().getTimeInMillis();
        // toSeconds truncates. For example, a start at 10,000 ms and a stop at 75,500 ms give
        // 65,500 ms, which is 65 seconds added to the stored total.
        elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
        // The stored total plus this period is cast to int before it is saved back under the same
        // key.
        int currentTotalSpentTime = (int) (PreferencesUtil.getInstance(this).getIntOrOne("totla_time") + elapsedSeconds);
        PreferencesUtil.getInstance(this).setInt("totla_time", currentTotalSpentTime);
        startTime = 0;
        endTime = 0;
        elapsedSeconds = 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up again after each inflation, so the fields always refer to the layout most
        // recently set; a layout without R.id.banner_container_inner leaves container null.
        container = (ViewGroup) findViewById(R.id.banner_container_inner);
        if (container != null) {
            pulseIcon = (ImageView) container.findViewById(R.id.pulse_icon);
            bounceIcon = (ImageView) container.findViewById(R.id.bounce_icon);
            TextView msg = (TextView) findViewById(R.id.message_text);
            Util.applyFont(getApplicationContext(), msg);
        }
        // R.id.progress is looked up in the whole layout, not only inside the banner, and stays
        // null when the layout has none.
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    public void showContainer() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            // The container drops in from 100 pixels above its place and bounces into position
            // over 1000 ms, while the pulse icon loops its scale between 1 and 1.1.
            TranslateAnimation animation = new TranslateAnimation(
                    0.0f, 0.0f, -100.0f, 0.0f);
            animation.setDuration(1000);
            animation.setInterpolator(new BounceInterpolator());
            container.startAnimation(animation);

            io.vada.tamashakadeh.util.Animation pulseAnimation = new io.vada.tamashakadeh.util.Animation();
            pulseAnimation.animateScaleLoop(pulseIcon, 1f, 1.1f, 1f, 1.1f, 500, true, getApplicationContext());
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
            bounceIcon.setAnimation(anim);
        }
    }

    public void hideContainer() {
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }
    }

    public void setContainerClickListener(View.OnClickListener listener) {
        if (container != null) {
            container.setOnClickListener(listener);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
