/*
 * Settings screen with a single switch whose state is saved under the SURPRISE preference flag and
 * also starts or stops the LockMonitor service. The analytics screen and event names get a Paid_
 * prefix when shouldShowAd is false.
 */
package io.vada.tamashakadeh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vada.tamashakadeh.surpriseme.LockMonitor;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;

/**
 * Surprise-me settings: one switch for the SURPRISE flag. On, the LockMonitor service runs and the
 * wallpaper changes when the phone is locked and unlocked; off, the service is stopped.
 */
public class SurpriseMeActivity extends SpentTimeActivity {

    private SwitchCompat surpriseSwitch;
    private PreferencesUtil preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surprise_me);

        // Users with ads switched off are tracked under the Paid_ screen name and everyone else
        // under the plain one.
        if (!PreferencesUtil.getInstance(this).shouldShowAd())
            App.getInstance().trackScreen("Paid_Tamashakadeh_SurpriseMeActivity");
        else
            App.getInstance().trackScreen("Tamashakadeh_SurpriseMeActivity");

        preferences = PreferencesUtil.getInstance(this);
        TextView titleText = (TextView) findViewById(R.id.titleText);
        TextView descriptionText = (TextView) findViewById(R.id.description);
        titleText.setText("شگفتانه");
        Util.applyFont(getApplicationContext(), titleText, descriptionText);

        surpriseSwitch = (SwitchCompat) findViewById(R.id.surpriseSwitch);
        // The switch takes the stored flag before its listener is attached, so opening the screen
        // doesn't start or stop the service or log an event.
        surpriseSwitch.setChecked(preferences.getFlag("SURPRISE"));
        surpriseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is saved first and then the service is started or stopped to match, so
                // the preference and the service agree after every toggle.
                preferences.setFlag("SURPRISE", b);
                Intent service = new Intent(SurpriseMeActivity.this, LockMonitor.class);
                if (b)
                    startService(service);
                else
                    stopService(service);
                // The event action for an ad-free user turning the switch on is
                // "Paid_SurpriseMe_On"; other users get "SurpriseMe_On".
                App.getInstance().trackEvent("SurpriseMe", (preferences.shouldShowAd() ? "" : "Paid_") + (b ? "SurpriseMe_On" : "SurpriseMe_Off"), "Surprise me switch");
            }
        });

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the description flips the switch, which runs the same change listener as
                // a direct toggle.
                surpriseSwitch.setChecked(!surpriseSwitch.isChecked());
            }
        });
        ((RelativeLayout) findViewById(R.id.backLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back area behaves like the system back button.
                onBackPressed();
            }
        });
    }
}
