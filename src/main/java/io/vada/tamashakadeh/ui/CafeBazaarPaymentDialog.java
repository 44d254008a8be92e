/*
 * Shows a purchase dialog with fixed texts and entrance animations, and turns a tap on the
 * membership button into a subscription purchase through the purchase helper. The helper is set up
 * first; the purchase, for the SKU read from resources, starts only after setup succeeds, and its
 * outcome decides which listener callback runs. A successful purchase turns ads off in preferences
 * before the dialog closes, and the listener then receives the window's decor view.
 * handleActivityResult passes the host activity's results on to the helper.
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

import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.cafebazaar.util.IabResult;
import io.vada.tamashakadeh.purchase.CafeBazaarPurchaseHelper;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.Util;

public class CafeBazaarPaymentDialog extends Dialog {

    private View contentView;
    private ImageView closeButton;
    private TextView priceText;
    private TextView messageText;
    private TextView infoText;
    private TextView membershipButton;

    public CafeBazaarPaymentDialog(final Activity activity, final CafeBazaarPurchaseHelper.PaymentResultListener listener) {

        super(activity);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_payment);
        contentView = getWindow().getDecorView();
        // Touches outside do not close the dialog, so the close button, which reports a cancel to
        // the listener, is the visible way out.
        this.setCanceledOnTouchOutside(false);

        priceText = (TextView) findViewById(R.id.price_text);
        priceText.setText("با تخفیف : ۵۰۰۰ تومان");

        membershipButton = (TextView) findViewById(R.id.membership_button);
        membershipButton.setText("عضویت");

        closeButton = (ImageView) findViewById(R.id.close_button);

        messageText = (TextView) findViewById(R.id.message);
        messageText.setText(R.string.purchase_message);

        infoText = (TextView) findViewById(R.id.info_text);
        TextView ads_info_text = (TextView) findViewById(R.id.ad_info_text);
        ads_info_text.setText(R.string.remove_ad_purchase_message);
        Util.applyFont(getContext(), messageText, ads_info_text, priceText, membershipButton, infoText);
        // Each tap runs a fresh setup of the purchase helper before any purchase, and results
        // arrive through the nested callbacks.
        membershipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().trackEvent("CafeBazaarPaymentDialog", "CafeBazaar_Payment_Clicked", "Tamashakadeh cafeBazaar Payment Clicked clicked");
                CafeBazaarPurchaseHelper.setup(activity, new CafeBazaarPurchaseHelper.SetUpListener() {
                    @Override
                    public void onSetupSuccess() {
                        Log.i("paymentDialog", "Setup subscribe was successful");
                        CafeBazaarPurchaseHelper.purchaseSubscription(activity.getString(R.string.payment_sku), "tmkpayload", new CafeBazaarPurchaseHelper.PurchaseListener() {
                            @Override
                            public void onPurchaseSuccess() {
                                // Ads are switched off before dismiss and the listener call, so
                                // the listener already sees the new preference.
                                PreferencesUtil.getInstance(activity).setShowAd(false);
                                App.getInstance().trackEvent("CafeBazaarPayment", "Paid_CafeBazaar_Payment Successful", "Tamashakadeh CafeBazaar Payment Successful");
                                Log.i("paymentDialog", "Congratulations, User subscribe successfully");
                                CafeBazaarPaymentDialog.this.dismiss();
                                // contentView is the window's decor view, captured in the
                                // constructor.
                                listener.onSuccessful(contentView);
                            }

                            @Override
                            public void onPurchaseFailure(IabResult result) {
                                App.getInstance().trackEvent("CafeBazaarPayment", "CafeBazzar_Payment Unsuccessful", "Tamashakadeh CafeBazaar Payment Unsuccessful");
                                CafeBazaarPaymentDialog.this.dismiss();
                                listener.onPaymentFailed();
                            }
                        });
                    }

                    @Override
                    public void onSetupFailure(IabResult result) {
                        // Unlike a purchase failure, a setup failure leaves the dialog open while
                        // telling the listener the payment failed.
                        Log.e("paymentDialog", "Setup subscribe failed");
                        listener.onPaymentFailed();
                    }
                });
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().trackEvent("CafeBazaarPayment", "CafeBazaar_Payment closed", "Tamashakadeh cafeBazaar Payement Closed");
                CafeBazaarPaymentDialog.this.dismiss();
                listener.onPaymentCancelled();
            }
        });

        // The remove-ads text is made visible before its animation is set.
        ads_info_text.setVisibility(View.VISIBLE);

        //Animations
        Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
        Animation anim2 = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        Animation anim3 = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);

        // One Animation instance is shared by the message and the close button, and another by the
        // membership button and the price, so each pair moves in step.
        messageText.setAnimation(anim1);
        closeButton.setAnimation(anim1);
        membershipButton.setAnimation(anim2);
        ads_info_text.setAnimation(anim3);
        priceText.setAnimation(anim2);

    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Both closing paths, dismiss and cancel, re-enable the price text and the membership button
     * before the dialog goes away.
     */
    @Override
    public void dismiss() {
        setButtonsEnabled();
        super.dismiss();
    }

    @Override
    public void cancel() {
        setButtonsEnabled();
        super.cancel();
    }

    private void setButtonsEnabled() {

        priceText.setEnabled(true);
        membershipButton.setEnabled(true);
    }

    /**
     * Passes the host activity's results on to the purchase helper, since a dialog receives no
     * activity results of its own.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        CafeBazaarPurchaseHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
