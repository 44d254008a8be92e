/*
 * Process-wide singleton that holds the current activity, picks a payment route from saved flags
 * or the SIM operator, and routes each payment outcome to one result listener. setup and
 * showPaymentDialog both run selectPaymentMethod first, so a flag saved there decides which helper
 * and dialog are used. Only one dialog field is set at a time, and onActivityResult hands results
 * to it or falls back to the Cafe Bazaar helper. setup reads the stored activity, so getInstance
 * with the current activity comes first.
 */
package io.vada.tamashakadeh.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.cafebazaar.util.IabResult;
import io.vada.tamashakadeh.ui.CafeBazaarPaymentDialog;
import io.vada.tamashakadeh.ui.CharkhunePaymentDialog;
import io.vada.tamashakadeh.ui.DorsaPaymentDialog;
import io.vada.tamashakadeh.util.PreferencesUtil;

/**
 * Picks the payment method of this user (Charkhune for an Irancell SIM, Dorsa for a Hamrah-e Aval
 * SIM, Cafe Bazaar otherwise), shows that method's dialog, passes activity results to it and
 * disposes the purchase helpers. Only the purchase helpers and dialogs switch ads off.
 */
public class PaymentHelper {
    /** SIM operators (MCC+MNC) whose users pay through their operator. */
    private static final String IRANCELL = "43235", HAMRAH_AVAL = "43211";

    /**
     * Created on first use and never reset; each getInstance call replaces the held activity, so
     * the last caller's activity is the one used.
     */
    private static PaymentHelper instance;
    private Activity activity;
    private CafeBazaarPaymentDialog cafeBazaarDialog;
    private CharkhunePaymentDialog charkhuneDialog;
    private DorsaPaymentDialog dorsaDialog;
    /**
     * Result listener of the last Dorsa dialog, kept because that dialog's own listener reports
     * only dismissal; onActivityResult uses it to report success.
     */
    private CafeBazaarPurchaseHelper.PaymentResultListener dorsaResult;

    public static PaymentHelper getInstance(Activity activity) {
        if (instance == null)
            instance = new PaymentHelper();
        instance.activity = activity;
        return instance;
    }

    /**
     * A method chosen once stays chosen (MenuActivity's unsubscribe row reads the flags). Otherwise
     * the SIM operator decides.
     */
    public void selectPaymentMethod(Activity activity) {
        this.activity = activity;
        PreferencesUtil prefs = PreferencesUtil.getInstance(activity.getApplicationContext());
        if (prefs.isCharkhoonehFlag() || prefs.isDorsaFlag())
            return;
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or any operator other than the two constants saves no flag,
        // which leaves the Cafe Bazaar route.
        String operator = telephony == null ? null : telephony.getSimOperator();
        Log.d("PaymentHelper", "sim operator: " + operator);
        if (IRANCELL.equals(operator))
            prefs.setCharkhoonehFlag();
        else if (HAMRAH_AVAL.equals(operator))
            prefs.setDorsaFlag();
    }

    /**
     * Asks the selected method whether this user has already bought the subscription. Only a
     * purchase the billing side reports switches ads off.
     */
    public void setup() {
        selectPaymentMethod(activity);
        final PreferencesUtil prefs = PreferencesUtil.getInstance(activity.getApplicationContext());
        // Charkhune route: both setup callbacks are empty, and the subscription check for
        // purchase_sku switches ads off only when it reports a purchase.
        if (prefs.isCharkhoonehFlag()) {
            CharkhunePurchaseHelper.setup(activity, new CharkhunePurchaseHelper.SetUpListener() {
                @Override
                public void onSetupSuccess() {
                }

                @Override
                public void onSetupFailure(io.vada.tamashakadeh.charkhune.util.IabResult result) {
                }
            });
            CharkhunePurchaseHelper.checkSubscription(activity.getString(io.vada.hermes.R.string.purchase_sku), new CharkhunePurchaseHelper.HasPurchasedListener() {
                @Override
                public void onPurchased() {
                    prefs.setShowAd(false);
                }
            });
        } else if (!prefs.isDorsaFlag()) {
            // Cafe Bazaar route, used when neither operator flag is set. Purchases are queried
            // only after setup succeeds, and only a found purchase changes the ad flag; not
            // purchased or a check error leaves it as it was.
            final ArrayList<String> skus = new ArrayList<>();
            skus.add(activity.getString(R.string.payment_sku));
            CafeBazaarPurchaseHelper.setup(activity, new CafeBazaarPurchaseHelper.SetUpListener() {
                @Override
                public void onSetupSuccess() {
                    CafeBazaarPurchaseHelper.queryPurchases(skus, new CafeBazaarPurchaseHelper.HasPurchasedListener() {
                        @Override
                        public void onPurchased() {
                            prefs.setShowAd(false);
                        }

                        @Override
                        public void onNotPurchased() {
                        }

                        @Override
                        public void onPurchaseCheckError() {
                        }
                    });
                }

                @Override
                public void onSetupFailure(IabResult result) {
                }
            });
        }
        // Dorsa: OTPActivity checks the purchase with the stored access token when payment starts.
    }

    public void showPayment() {
        showPaymentDialog(null);
    }

    public void showPaymentDialog(PaymentResultListener listener) {
        selectPaymentMethod(activity);
        // With no listener, an activity that implements the Cafe Bazaar listener gets results
        // directly. Otherwise the given listener, or an all-default one when none is given, is
        // wrapped by forward.
        final CafeBazaarPurchaseHelper.PaymentResultListener result = listener == null && activity instanceof CafeBazaarPurchaseHelper.PaymentResultListener
                ? (CafeBazaarPurchaseHelper.PaymentResultListener) activity : forward(listener == null ? new PaymentResultListener() {} : listener);
        PreferencesUtil prefs = PreferencesUtil.getInstance(activity.getApplicationContext());
        // All three dialog fields are cleared so that onActivityResult sees only the dialog this
        // call creates.
        cafeBazaarDialog = null;
        charkhuneDialog = null;
        dorsaDialog = null;
        if (prefs.isCharkhoonehFlag()) {
            charkhuneDialog = new CharkhunePaymentDialog(activity, new CharkhunePurchaseHelper.PaymentResultListener() {
                // Left empty; success reaches the result through onSuccessful.
                @Override
                public void onPaymentSuccess() {
                }

                @Override
                public void onSuccessful(View view) {
                    result.onSuccessful(view);
                }

                @Override
                public void onPaymentFailed() {
                    result.onPaymentFailed();
                }
            });
            charkhuneDialog.show();
        } else if (prefs.isDorsaFlag()) {
            dorsaDialog = new DorsaPaymentDialog(activity, new DorsaPaymentDialog.PaymentResultListener() {
                @Override
                public void onDismissed() {
                    // Any dismissal of the Dorsa dialog is reported to the result as a cancel.
                    result.onPaymentCancelled();
                }
            });
            dorsaResult = result;
            dorsaDialog.show();
        } else {
            cafeBazaarDialog = new CafeBazaarPaymentDialog(activity, result);
            cafeBazaarDialog.show();
        }
    }

    /**
     * Each outcome calls both methods of its pair, so success calls onPaymentSuccess and then
     * onSuccess. Implementers of either set of three are reached, and the pair they don't override
     * falls to the empty defaults.
     */
    private static CafeBazaarPurchaseHelper.PaymentResultListener forward(final PaymentResultListener listener) {
        return new CafeBazaarPurchaseHelper.PaymentResultListener() {
            @Override
            public void onSuccessful(View view) {
                listener.onPaymentSuccess(view);
                listener.onSuccess(view);
            }

            @Override
            public void onPaymentFailed() {
                listener.onPaymentFailed();
                listener.onFailure();
            }

            @Override
            public void onPaymentCancelled() {
                listener.onPaymentCancelled();
                listener.onCancel();
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dorsa is checked first, then Charkhune, each only while its dialog is showing. The Cafe
        // Bazaar dialog gets results even after it closes, and with no dialog the helper handles
        // them.
        if (dorsaDialog != null && dorsaDialog.isShowing()) {
            dorsaDialog.handleActivityResult(requestCode, resultCode, data);
            // The Dorsa dialog only switches ads off and closes; the caller learns of it here.
            if (!dorsaDialog.isShowing() && !PreferencesUtil.getInstance(activity.getApplicationContext()).shouldShowAd())
                dorsaResult.onSuccessful(dorsaDialog.getWindow().getDecorView());
        } else if (charkhuneDialog != null && charkhuneDialog.isShowing())
            charkhuneDialog.handleActivityResult(requestCode, resultCode, data);
        else if (cafeBazaarDialog != null)
            cafeBazaarDialog.handleActivityResult(requestCode, resultCode, data);
        else
            CafeBazaarPurchaseHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases both purchase helpers and forgets the dialogs, so later activity results go
     * straight to CafeBazaarPurchaseHelper; dorsaResult is kept.
     */
    public void disposeHelpers() {
        CafeBazaarPurchaseHelper.dispose();
        CharkhunePurchaseHelper.dispose();
        cafeBazaarDialog = null;
        charkhuneDialog = null;
        dorsaDialog = null;
    }

    /**
     * Same as disposeHelpers; the singleton and its held activity stay in place.
     */
    public void dispose() {
        disposeHelpers();
    }

    /** ImagePreviewActivity implements the first three, ElasticActivity the last three. */
    public interface PaymentResultListener {
        /**
         * Every method has an empty default, so an implementer overrides only the ones it uses.
         */
        default void onPaymentSuccess(View view) {} default void onPaymentCancelled() {} default void onPaymentFailed() {}
        default void onSuccess(View view) {} default void onCancel() {} default void onFailure() {}
    }
}
