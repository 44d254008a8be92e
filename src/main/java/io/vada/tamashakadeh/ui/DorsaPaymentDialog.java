/*
 * Shows the subscription offer dialog and starts the one-time-password activity for a result when
 * the join button or the discount text is tapped. The parent activity must forward its results to
 * handleActivityResult. There, a successful result closes the dialog and turns ads off in
 * preferences, while a cancelled result only shows a toast. The close button and the back key both
 * notify the listener through onDismissed.
 */
package io.vada.tamashakadeh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import misanor.vada.io.misanor.OTPActivity;

import io.vada.hermes.R;
import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.SpentTimeActivity;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;

public class DorsaPaymentDialog extends Dialog {
    private ImageView closeButton;
    private TextView titleText;
    private TextView discountPriceText;
    private TextView priceText;
    private TextView joinButton;
    private SpentTimeActivity spentTimeActivity;
    private PaymentResultListener resultListener;
    private Activity activity;

    @Override
    public void show() {
        super.show();
    }

    /**
     * @param activity   parent activity
     * @param resultListener interface to handle different event upon payment
     *                   This call back has one method to  fire when dialog is diss missed
     */
    public DorsaPaymentDialog(final Activity activity, PaymentResultListener resultListener) {
        super(activity);
        this.activity = activity;
        this.resultListener = resultListener;
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same activity, cast, so the constructor requires a SpentTimeActivity; its
        // animationDuration field is used as the request code for the OTP activity and is matched
        // again in handleActivityResult.
        spentTimeActivity = (SpentTimeActivity) activity;
        setContentView(R.layout.dialog_payment_dorsa);
        setCanceledOnTouchOutside(false);
        discountPriceText = (TextView) findViewById(R.id.discount_price_text);
        discountPriceText.setText("با تخفیف : ۵۰۰۰ تومان");
        joinButton = (TextView) findViewById(R.id.btn_payjoin);
        joinButton.setText("پرداخت");
        closeButton = (ImageView) findViewById(R.id.btn_close);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.article_no_ads_dialog_title);
        priceText = (TextView) findViewById(R.id.price_text);
        final TextView bodyText = (TextView) findViewById(R.id.body);
        bodyText.setText("کاربر گرامی!\n لطفا برای استفاده از امکانات تماشاکده، عضو شوید:\n \n" +
                " - هزینه عضویت: روزانه ۲۰۰ تومان.");

        Util.applyFont(getContext(), titleText, bodyText, discountPriceText, joinButton, priceText);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().trackEvent("DorsaPayment", "Paid_Dorsa_Payment Clicked", "Tamashakadeh Dorsa Payement Clicked");
                try {
                    // The outcome comes back only through handleActivityResult; if starting the
                    // activity throws, a retry toast is shown instead.
                    activity.startActivityForResult(new Intent(activity, OTPActivity.class), spentTimeActivity.animationDuration);
                } catch (Exception e) {
                    Toast.makeText(spentTimeActivity, "عملیات موفق نبود. دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        discountPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The discount text starts the same OTP flow, but without tracking and without the
                // exception guard.
                activity.startActivityForResult(new Intent(activity, OTPActivity.class), spentTimeActivity.animationDuration);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().trackEvent("DorsaPayment", "DorsaPayment closed", "Tamashakadeh Dorsa Payement Closed");
                // The dialog is dismissed before the listener is notified, so the listener runs
                // with the dialog already closed.
                dismiss();
                DorsaPaymentDialog.this.resultListener.onDismissed();
            }
        });

        bodyText.setVisibility(View.VISIBLE);

        Animation closeAnimation = AnimationUtils.loadAnimation(spentTimeActivity, R.anim.abc_fade_in);
        Animation buttonAnimation = AnimationUtils.loadAnimation(spentTimeActivity, R.anim.scale);
        Animation bodyAnimation = AnimationUtils.loadAnimation(spentTimeActivity, R.anim.scale2);
        titleText.setAnimation(closeAnimation);
        closeButton.setAnimation(closeAnimation);
        joinButton.setAnimation(buttonAnimation);
        bodyText.setAnimation(bodyAnimation);
        discountPriceText.setAnimation(buttonAnimation);
    }


    @Override
    public void dismiss() {
        enableButtons();
        super.dismiss();
    }

    @Override
    public void cancel() {
        enableButtons();
        super.cancel();
    }

    private void enableButtons() {
        discountPriceText.setEnabled(true);
        joinButton.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The listener is told before the default handling closes the dialog, so both the back key
        // and the close button end in onDismissed.
        resultListener.onDismissed();
        super.onBackPressed();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results whose request code differs from the one used to start the OTP activity are
        // ignored.
        if (requestCode == this.spentTimeActivity.animationDuration) {
            // On RESULT_OK the dialog closes and ads are switched off; onDismissed is not called
            // on this path.
            if (resultCode == spentTimeActivity.RESULT_OK) {
                dismiss();
                PreferencesUtil.getInstance(activity).setShowAd(false);
                Toast.makeText(getContext(), "purchasee halle ", 1).show();

            }
            // On RESULT_CANCELED only a toast appears and the dialog stays open for another try;
            // any other result code changes nothing.
            if (resultCode == spentTimeActivity.RESULT_CANCELED) {
                Toast.makeText(getContext(), "purchasee nashod ", 1).show();
            }
        }
    }

    /**
     * Call BAck for result PaymentDialog
     */
    public interface PaymentResultListener {
        void onDismissed();
    }
}
