/*
 * Drives phone-number sign-in over a two-page ViewPager: page 0 takes a 10-digit mobile number,
 * and page 1 takes the code sent by SMS. PrefManager stores the number, the waiting-for-SMS flag
 * and the access token, so a relaunch reopens on page 1. WebProvider does all network calls and
 * reports back on a worker thread, so every view change in its callbacks is posted with
 * runOnUiThread. A broadcast with action "verification" fills the code box. Pressing verify checks
 * the code, stores the returned token and then calls purchase; on success the activity ends with
 * RESULT_OK.
 */
package misanor.vada.io.misanor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import misanor.vada.io.misanor.helpers.PrefManager;
import misanor.vada.io.misanor.provider.WebProvider;
import misanor.vada.io.misanor.services.TargetActivity;
import misanor.vada.io.misanor.util.Util;

import okhttp3.FormBody;

/**
 * Handles clicks for the request, verify and edit-mobile buttons through a single onClick switch
 * on view id.
 */
public class OTPActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView editMobileButton, requestSmsButton;
    private Button verifyButton;
    private EditText mobileInput, otpInput;
    private LinearLayout editMobileLayout;
    private PrefManager prefManager;
    private TextView enterPhoneTitle, waitingSmsTitle, waitingSmsHint, mobileHint;
    private ProgressBar progressBar;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private VerificationReciever verificationReceiver;

    /**
     * Receives broadcasts matching the "verification" filter set up in onCreate and copies their
     * code into the OTP box; it only fills the field, and the user still has to press verify.
     */
    private class VerificationReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "verification_code" string extra; if that extra is absent, code is null
            // and the field is set from null.
            final String code = intent.getExtras().getString("verification_code");
            // Posts the update to the main thread because setText must run there.
            OTPActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    otpInput.setText(code);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_otp);

        viewPager = (ViewPager) findViewById(R.id.viewPagerVertical);

        mobileInput = (EditText) findViewById(R.id.inputMobile);
        otpInput = (EditText) findViewById(R.id.inputOtp);
        requestSmsButton = (TextView) findViewById(R.id.btn_request_sms);
        verifyButton = (Button) findViewById(R.id.btn_verify_otp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        editMobileButton = (TextView) findViewById(R.id.btn_edit_mobile);
        editMobileLayout = (LinearLayout) findViewById(R.id.layout_edit_mobile);

        prefManager = new PrefManager(this);
        editMobileButton.setOnClickListener(this);
        requestSmsButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        // The edit-mobile row starts hidden and is shown only once page 1 is in use, here or after
        // a successful authentication request.
        editMobileLayout.setVisibility(View.GONE);

        // Registered before the logged-in check, so it is registered even when the activity
        // finishes at once; onDestroy then unregisters it.
        IntentFilter filter = new IntentFilter("verification");
        verificationReceiver = new VerificationReciever();
        registerReceiver(verificationReceiver, filter);

        enterPhoneTitle = (TextView) findViewById(R.id.enterPhoneTitle);
        waitingSmsTitle = (TextView) findViewById(R.id.waitingSmsTitle);
        waitingSmsHint = (TextView) findViewById(R.id.waitingSmsHint);
        mobileHint = (TextView) findViewById(R.id.mobileHint);

        Util.applyTypeface(getApplicationContext(), mobileInput, otpInput, requestSmsButton,
                verifyButton, editMobileButton, enterPhoneTitle, waitingSmsTitle, waitingSmsHint,
                mobileHint);

        // finish() does not return from onCreate, so the adapter and page setup below still run
        // before the activity closes.
        if (prefManager.isLoggedIn()) {
            Intent i = new Intent(this, TargetActivity.class);
            // Closing all the Activities
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }

        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);

        // The persisted flag restores page 1 when the app was closed while waiting; for example,
        // request a code, leave and reopen, and the OTP page shows again.
        if (prefManager.isWaitingForSms()) {
            viewPager.setCurrentItem(1);
            editMobileLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case (R.id.btn_request_sms):
                requestOtp();
                break;
            case (R.id.btn_verify_otp):
                // WebProvider.verifyOtp shows a toast and sends nothing when the box is empty;
                // otherwise its result arrives on a worker thread.
                WebProvider.getInstance(this).verifyOtp(otpInput.getText().toString(), new WebProvider.OTPResponseListner() {
                    @Override
                    public void onInvalidCode() {

                    }

                    @Override
                    public void onExpired() {

                    }

                    @Override
                    public void onBlocked() {

                    }

                    @Override
                    public void onServiceError() {

                    }

                    @Override
                    public void onVerified(String accessToken) {
                        // Saves the token before purchase because purchase builds its request body
                        // from the stored token, not from its argument.
                        prefManager.setAccessToken(accessToken);
                        // Runs only after verification succeeds, so the purchase request is always
                        // sent with a freshly verified token.
                        WebProvider.getInstance(getApplicationContext()).purchase(accessToken, new WebProvider.PurchaseResponseListener() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent();
                                // Set before finish() so the caller receives RESULT_OK; this
                                // callback runs off the main thread, unlike the toast below.
                                setResult(RESULT_OK, intent);
                                // The toast must be shown on the main thread, so it is posted
                                // there while finish() proceeds on the worker thread.
                                OTPActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OTPActivity.this,
                                                "پرداخت با موفقیت انجام شد.", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });

                                finish();
                            }

                            @Override
                            public void onError(String error) {
                                Intent intent = new Intent();
                                intent.putExtra("error", error);
                            }
                        });

                    }
                });
                break;
            // Goes back to the number page and clears the persisted flag, so the next launch opens
            // on page 0.
            case (R.id.btn_edit_mobile):
                viewPager.setCurrentItem(0);
                editMobileLayout.setVisibility(View.GONE);
                prefManager.setWaitingForSms(false);
                break;
        }
    }


    /**
     * Trims the input before validating, so " 1234567890 " passes and the trimmed value is what
     * gets stored.
     */
    private void requestOtp() {
        String mobile = mobileInput.getText().toString().trim();

        // On success the number is saved before beginAuthentication, because WebProvider reads
        // mobile_number from PrefManager, not from a parameter.
        if (isValidMobile(mobile)) {
            progressBar.setVisibility(View.VISIBLE);
            prefManager.setMobileNumber(mobile);
            beginAuthentication(this, mobile);
        } else {
            Toast.makeText(getApplicationContext(), "لطفا شماره تلفن معتبر وارد کنید.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves to page 1 at once, then picks a path from the stored token: with no token it requests
     * a code; with a token it first asks checkPurchase. An active purchase ends the activity with
     * RESULT_OK, and any other result falls back to requesting a code. Every code-request branch
     * hides the progress bar, and the success branches also show the edit-mobile row.
     */
    private void beginAuthentication(final Activity activity, String mobile) {
        // Set before any network call, so the flag is already true if the request later fails;
        // only the edit-mobile button clears it.
        prefManager.setWaitingForSms(true);
        viewPager.setCurrentItem(1);
        // This body is built but never sent
        new FormBody.Builder()
                .add("subscriber_id", mobile)
                .add("service_code", String.valueOf(1453))
                .build();
        // A null token means the user has never verified a code on this device, so there is no
        // purchase to check and the code request goes out directly.
        if (prefManager.getAccessToken() == null) {
            WebProvider.getInstance(this).requestAuthentication(new WebProvider.AuthenticationRequestResponse() {
                @Override
                public void onFailure() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1);
                            editMobileLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            // A stored token means an earlier verification; its purchase state decides whether a
            // new SMS code is needed.
            WebProvider.getInstance(this).checkPurchase(new WebProvider.CheckPurchaseResponseListener() {
                @Override
                public void onNotPurchased(String error) {
                    WebProvider.getInstance(OTPActivity.this).requestAuthentication(new WebProvider.AuthenticationRequestResponse() {
                        @Override
                        public void onFailure() {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewPager.setCurrentItem(1);
                                    editMobileLayout.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onPurchaseStatus(String status) {
                    // WebProvider reports "active" or "de_active", so only an active product skips
                    // the SMS step; "de_active" falls to the else branch below.
                    if (status.equalsIgnoreCase("active")) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        WebProvider.getInstance(OTPActivity.this).requestAuthentication(new WebProvider.AuthenticationRequestResponse() {
                            @Override
                            public void onFailure() {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(1);
                                        editMobileLayout.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Accepts exactly ten ASCII digits: "1234567890" passes, while "01234567890" (eleven digits),
     * "12345 6789" and "" fail.
     */
    private static boolean isValidMobile(String phone) {
        return phone.matches("^[0-9]{10}$");
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; leaving it registered past destruction makes
        // Android report a leaked receiver.
        unregisterReceiver(verificationReceiver);
        super.onDestroy();
    }

    //  View pager adapter
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Two fixed pages: 0 is the number entry and 1 is the code entry.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page object is the view itself, so an identity check is enough.
            return view == obj;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Returns views that already exist in the activity layout, looked up by id rather than
            // inflated or added to the container; any position other than 0 or 1 looks up id 0.
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.layout_sms;
                    break;
                case 1:
                    resId = R.id.layout_otp;
                    break;
            }

            return findViewById(resId);
        }
    }
}
