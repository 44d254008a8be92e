/*
 * Shows a contact form and turns the typed name and message into a support email, which is handed
 * to a mail app through an intent. onCreate binds the views in initToolbarAndHeader and
 * initFormViews first, because every listener it attaches afterwards reads those fields. Both text
 * watchers call updateSendButtonState, which recolours the send button from the current field
 * contents. The send button, the keyboard action and the address label all end in startMailApp.
 * Each screen view and click is reported under a paid or an ad-supported label, chosen by
 * shouldShowAd.
 */
package io.vada.tamashakadeh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.vada.tamashakadeh.util.CustomTypefaceSpan;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Toast;
import io.vada.tamashakadeh.util.Util;

/**
 * View references are assigned once during onCreate and are never reassigned later, so every
 * listener and animation callback reads the same views.
 */
public class ContactUsActivity extends SpentTimeActivity {

    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView titleText;
    private RelativeLayout hiddenLayout;
    private RelativeLayout backButtonLayout;
    private TextView greetingText;
    private TextView emailText;
    private EditText nameEditText;
    private EditText messageEditText;
    private LinearLayout contentLayout;
    private View spacerView;
    private TextView footerText;
    private LinearLayout sendButtonLayout;
    /**
     * Holds the spacer animation that is running now, so a new run can cancel it first and two
     * animators never write the spacer height at the same time.
     */
    private ValueAnimator bounceAnimator;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // This call must come first, because initFormViews passes titleText to applyFont and
        // titleText is only assigned here.
        initToolbarAndHeader();
        initFormViews();

        // When shouldShowAd is false, the screen is tracked under the name with the Paid_ prefix;
        // otherwise it is tracked under the plain name.
        if (!PreferencesUtil.getInstance(this).shouldShowAd()) {
            App.getInstance().trackScreen("Paid_Tamashakadeh_ContactUsActivity");
        } else {
            App.getInstance().trackScreen("Tamashakadeh_ContactUsActivity");
        }

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PreferencesUtil.getInstance(ContactUsActivity.this).shouldShowAd()) {
                    App.getInstance().trackEvent("ContactUsActivity", "Paid_EmailAddress_Clicked", "Tamashakadeh EmailAddress Clicked");
                } else {
                    App.getInstance().trackEvent("ContactUsActivity", "EmailAddress_Clicked", "Tamashakadeh EmailAddress Clicked");
                }
                // Intent.setData clears any type set earlier, so this intent resolves by the
                // mailto URI alone; the same holds in sendMessage.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");

                // Builds a URI of the form mailto: followed by the support_mail string resource,
                // with no query part.
                final String uriText = "mailto:" + getResources().getString(R.string.support_mail);
                Uri emailUri = Uri.parse(uriText);

                sendIntent.setData(emailUri);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMailApp(sendIntent);
            }
        });

        // Only afterTextChanged does work, so the button state is re-evaluated after each edit in
        // either field.
        messageEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });

        sendButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });


        messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action, the send action and action id 101 all submit the form.
                // Returning false does not consume the event, so the editor's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == 101 ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                return false;
            }
        });

        // Passing false grows the spacer from 90dp to 150dp and reveals the form once the
        // animation passes 400ms.
        animateContentVisibility(false);

    }

    /**
     * The name is checked before the message, so when both are empty only the name toast appears
     * and nothing is sent. A message of only spaces counts as non-empty.
     */
    private void sendMessage() {
        if (nameEditText.getText().toString().isEmpty()) {
            Toast.showCustomToast(this, "لطفا نام خود را وارد کنید.", 1000).show();
            return;
        }

        if (messageEditText.getText().toString().isEmpty()) {
            Toast.showCustomToast(this, "لطفا متن پیام را وارد کنید.", 1000).show();
            return;
        }
        // Hides the soft keyboard from whichever view has focus before the mail app opens; when
        // nothing has focus, this step is skipped.
        View focusedView = ContactUsActivity.this.getCurrentFocus();
        if (focusedView != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(ContactUsActivity.this.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }

        if (!PreferencesUtil.getInstance(this).shouldShowAd()) {
            App.getInstance().trackEvent("ContactUsActivity", "Paid_SendButton_Clicked", "Tamashakadeh Send Button Clicked");
        } else {
            App.getInstance().trackEvent("ContactUsActivity", "SendButton_Clicked", "Tamashakadeh Send Button Clicked");
        }

        // With name A and message B, the body reads "نام: A", a newline, "پیام: B", a blank line,
        // and then a line with the SDK level, the manufacturer and the model.
        String message = "نام: " + nameEditText.getText().toString() + "\n";
        message += "پیام: " + messageEditText.getText().toString() + "\n\n";
        message += "ورژن اندروید " + Build.VERSION.SDK + " مدل گوشی " + Build.MANUFACTURER + " " + Build.MODEL;

        // ACTION_SENDTO combined with mailto data limits the chooser to email apps. The subject
        // and body travel as extras.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        final String uriText = "mailto:" + getResources().getString(R.string.support_mail) + "";
        Uri emailUri = Uri.parse(uriText);

        sendIntent.setData(emailUri);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // When no mail app is found, startMailApp has already shown a toast, and returning here
        // keeps the user's text in the fields.
        if (!startMailApp(sendIntent)) {
            return;
        }
        // Fields are cleared only after a mail app has been started, so without one the typed
        // text stays. Clearing fires the text watchers, which switch the button back to the
        // inactive background.
        nameEditText.setText(null);
        messageEditText.setText(null);
    }

    /**
     * Starts the mail app; without one on the device, a toast says so and this returns false.
     */
    private boolean startMailApp(Intent sendIntent) {
        try {
            startActivity(sendIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.showCustomToast(this, "برنامه\u200cای برای ارسال ایمیل روی گوشی نصب نیست.", 1000).show();
            return false;
        }
    }

    /**
     * Waits 100ms and then reads both fields as they are at that moment, so each edit schedules
     * its own check and the last one reflects the final text. Only the background changes: a tap
     * on the inactive button still reaches sendMessage, which runs its own validation.
     */
    private void updateSendButtonState() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!messageEditText.getText().toString().isEmpty() &&
                                !nameEditText.getText().toString().isEmpty()) {
                            sendButtonLayout.setBackgroundResource(R.drawable.active_button_bg);
                        } else {
                            sendButtonLayout.setBackgroundResource(R.drawable.inactive_button_bg);
                        }
                    }
                });
            }
        }, 100);

    }

    /**
     * Turns off the toolbar's default title and home views and clears its padding and insets, so
     * the layout's own header fills the whole bar. The layout's hidden_layout is removed from
     * view.
     */
    private void initToolbarAndHeader() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        hiddenLayout = (RelativeLayout) findViewById(R.id.hidden_layout);
        backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);

        hiddenLayout.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("ارتباط با ما");

        Util.applyFont(this, titleText);

    }

    private void initFormViews() {
        greetingText = (TextView) findViewById(R.id.greeting_text);
        emailText = (TextView) findViewById(R.id.email_text);

        // The greeting is the layout's text prefixed with "کاربر عزیز " (11 characters). The
        // custom font covers the whole string, while the colour and bold spans cover only indexes
        // 0 to 11.
        String userName = greetingText.getText().toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("کاربر عزیز " + userName);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())),
                0, ("کاربر عزیز " + userName).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.colorPrimary)), 0, "کاربر عزیز ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, "کاربر عزیز ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        greetingText.setText(spannableStringBuilder);

        String email = getString(R.string.support_mail);
        // For a label of length L and an address of length E, the primary colour covers L to L+E,
        // so only the address is coloured and the label keeps its own colour.
        String mailLabel = emailText.getText().toString();
        String mailText = mailLabel + email;

        SpannableStringBuilder mailStringBuilder = new SpannableStringBuilder(mailText);
        mailStringBuilder.setSpan(new CustomTypefaceSpan("", Util.loadFont(getApplicationContext())),
                0, mailText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mailStringBuilder.setSpan(new ForegroundColorSpan(Util.getColorCompat(getApplicationContext(), R.color.colorPrimary)),
                mailLabel.length(), mailText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailText.setText(mailStringBuilder);

        nameEditText = (EditText) findViewById(R.id.text_name);
        messageEditText = (EditText) findViewById(R.id.text_message);
        // The name field's keyboard action moves focus on to the message field. The message field
        // wraps over three lines but still offers a labelled done action, which the editor
        // listener treats as send.
        nameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        messageEditText.setImeActionLabel("ارسال", EditorInfo.IME_ACTION_DONE);
        messageEditText.setHorizontallyScrolling(false);
        messageEditText.setLines(3);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        spacerView = findViewById(R.id.spacer_view);

        footerText = (TextView) findViewById(R.id.footer_text);

        sendButtonLayout = (LinearLayout) findViewById(R.id.send_button);

        Util.applyFont(getApplicationContext(), titleText, footerText, greetingText, nameEditText, messageEditText, emailText);
    }

    /**
     * Animates the spacer height between 150dp and 90dp over 1800ms with a bounce. With hide true
     * the spacer shrinks and the form disappears at the start; with hide false the spacer grows
     * and the form fades in later.
     */
    private void animateContentVisibility(final boolean hide) {
        float fromDp = hide ? 150 : 90;
        float toDp = hide ? 90 : 150;

        float fromPixels = Util.dpToPixels(getApplicationContext(), fromDp);
        float toPixels = Util.dpToPixels(getApplicationContext(), toDp);

        // Cancels the previous run so that its update listener stops writing the spacer height.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }

        bounceAnimator = ValueAnimator.ofFloat(fromPixels, toPixels);
        bounceAnimator.setDuration(1800);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                // Writing the height into the existing layout params has no effect until
                // requestLayout is called, which makes the change take effect.
                spacerView.getLayoutParams().height = (int) animatedValue;
                spacerView.requestLayout();

                // The check on INVISIBLE lets the reveal fire at most once per run: the first
                // update after 400ms makes the form visible, and later updates skip this branch.
                if (valueAnimator.getCurrentPlayTime() > 400 && !hide && contentLayout.getVisibility() == View.INVISIBLE) {
                    contentLayout.setVisibility(View.VISIBLE);
                    fadeInContent();
                }

            }
        });

        bounceAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                // Hiding happens at the start rather than the end, so the form is already gone
                // while the spacer shrinks.
                if (hide && contentLayout.getVisibility() == View.VISIBLE) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
            }

            public void onAnimationEnd(Animator animation) {

            }

            public void onAnimationCancel(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }
        });

        bounceAnimator.start();
    }

    /**
     * Fades the form from fully transparent to opaque over 1000ms, slowing down toward the end.
     */
    private void fadeInContent() {

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        // An AnimationSet built with false lets each child keep its own interpolator, so the
        // decelerate curve set above stays in use.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);

        // setAnimation attaches the animation without starting it right away; it plays on the next
        // draw, which follows the visibility change in the bounce listener.
        contentLayout.setAnimation(animation);

    }
}
