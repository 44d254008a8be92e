/*
 * Shows the subscription offer dialog and runs the in-app subscription purchase through
 * CharkhunePurchaseHelper when the join button is tapped. A tap sets the helper up, and only after
 * setup succeeds does it request the subscription. A successful purchase turns ads off in
 * preferences, closes the dialog and passes the window's decor view to the listener's
 * onSuccessful. A failed purchase and the close button both end in onPaymentFailed. Purchase
 * results reach the helper only when the parent activity forwards its activity results through
 * handleActivityResult.
 */
package io.vada.tamashakadeh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import io.vada.hermes.R;
import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.charkhune.util.IabResult;
import io.vada.tamashakadeh.purchase.CharkhunePurchaseHelper;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;

/**
 * This class is used to manage charkhune payment dialog and result
 *
 */
@SuppressWarnings("FieldCanBeLocal")
public class CharkhunePaymentDialog extends Dialog {
    private ImageView closeButton;
    private TextView titleText;
    private TextView discountPriceText;
    private TextView priceText;
    private TextView joinButton;
    /**
     * Decor view of the dialog window, captured once in the constructor and passed to onSuccessful
     * after a successful purchase, even though the dialog is already dismissed by then.
     */
    private View rootView;

    @Override
    public void show() {
        super.show();
    }

    /**
     * @param activity            parent activity
     * @param paymentResultListener interface to handle different events upon payment
     */
    public CharkhunePaymentDialog(final Activity activity, final CharkhunePurchaseHelper.PaymentResultListener paymentResultListener) {
        super(activity);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // right after the super call.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_charkhune);
        rootView = getWindow().getDecorView();
        // Touching outside does not close the dialog; only the close button, the back key or the
        // purchase flow close it.
        setCanceledOnTouchOutside(false);
        discountPriceText = (TextView) findViewById(R.id.discount_price_text);
        discountPriceText.setText("با تخفیف : ۵۰۰۰ تومان");
        joinButton = (TextView) findViewById(R.id.btn_payjoin);
        joinButton.setText("عضویت");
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
                App.getInstance().trackEvent("CharkhunePaymentDialog", "Charkhune_Payment_clicked", "Tamashakadeh Charkhune Payment Clicked clicked");
                // Every tap sets the helper up again, and the purchase is requested only from
                // inside onSetupSuccess, so setup always comes before the purchase.
                CharkhunePurchaseHelper.setup(activity, new CharkhunePurchaseHelper.SetUpListener() {
                    @Override
                    public void onSetupSuccess() {
                        Log.i("paymentDialog", "Setup subscribe was successful");
                        // The subscription SKU comes from string resources and is sent with the
                        // fixed payload "tmkpayload"; one of the two callbacks below reports the
                        // outcome.
                        CharkhunePurchaseHelper.purchaseSubscription(activity.getString(R.string.purchase_sku), "tmkpayload", new CharkhunePurchaseHelper.PurchaseListener() {
                            @Override
                            public void onPurchaseSuccess() {
                                // Ads are switched off before the dialog closes and before the
                                // listener runs, so the listener already sees the paid state.
                                PreferencesUtil.getInstance(activity).setShowAd(false);
                                App.getInstance().trackEvent("CharkhunePayment", "Paid_Charkhune_Payment Successful", "Tamashakadeh Charkhune Payment Successful");
                                Log.i("paymentDialog", "Congratulations, User subscribe successfully");
                                CharkhunePaymentDialog.this.dismiss();
                                paymentResultListener.onSuccessful(rootView);
                            }

                            @Override
                            public void onPurchaseFailure(IabResult result) {
                                App.getInstance().trackEvent("CharkhunePayment", "Charkhune_Payment Unsuccessful", "Tamashakadeh Charkhune Payment Unsuccessful");
                                // A failed purchase also closes the dialog and reports through the
                                // same onPaymentFailed that the close button uses.
                                CharkhunePaymentDialog.this.dismiss();
                                paymentResultListener.onPaymentFailed();
                            }
                        });
                    }

                    @Override
                    public void onSetupFailure(IabResult result) {
                        Log.e("paymentDialog", "Setup subscribe failed");
                        // When setup fails, the dialog stays open so the user can tap join again,
                        // but the listener is still told the payment failed.
                        paymentResultListener.onPaymentFailed();
                    }
                });
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().trackEvent("CharkhunePayment", "Charkhune_Payment Closed", "Tamashakadeh Charkhune Payement Closed");
                // Closing counts as a failed payment, so the listener cannot tell a closed dialog
                // from a failed purchase.
                CharkhunePaymentDialog.this.dismiss();
                paymentResultListener.onPaymentFailed();
            }
        });
        bodyText.setVisibility(View.VISIBLE);

        // The title and the close button share one animation instance, as do the join button and
        // the discount text, so each pair animates in step.
        Animation closeAnimation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in);
        Animation buttonAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale);
        Animation bodyAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale2);
        titleText.setAnimation(closeAnimation);
        closeButton.setAnimation(closeAnimation);
        joinButton.setAnimation(buttonAnimation);
        bodyText.setAnimation(bodyAnimation);
        discountPriceText.setAnimation(buttonAnimation);
    }


    @Override
    public void dismiss() {
        // Both dismiss and cancel re-enable the join button and the discount text before closing,
        // so a dialog that is shown again starts with them enabled.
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

    /**
     * Forwards the parent activity's result to the purchase helper.
     *
     * @param requestCode it send from parent activity
     * @param resultCode  it send from parent activity
     * @param data        it send from parent activity
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog does not inspect the codes itself; the parent activity must call this from
        // its own onActivityResult.
        CharkhunePurchaseHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
