/*
 * Uses the same static billing-wrapper pattern as CafeBazaarPurchaseHelper with a different
 * IabHelper package, and adds remote subscription handling through WebProvider. setup,
 * purchaseSubscription, handleActivityResult and dispose follow the same order. setup runs first,
 * the hosting Activity forwards results, and callbacks stop once dispose has cleared the helper. A
 * verified purchase saves its token through PreferencesUtil. checkSubscription and unsubscribe
 * later read that token to build their request URLs, and their answers arrive on WebProvider's
 * background thread.
 */
package io.vada.tamashakadeh.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import io.vada.tamashakadeh.charkhune.util.IabHelper;
import io.vada.tamashakadeh.charkhune.util.IabResult;
import io.vada.tamashakadeh.charkhune.util.Purchase;
import io.vada.tamashakadeh.provider.WebProvider;
import io.vada.tamashakadeh.util.PreferencesUtil;

public class CharkhunePurchaseHelper {

    private static Activity activity;
    private static Context appContext;
    private static String productId;

    private static boolean setupComplete = false;
    private static boolean billingReady = false;
    private static IabHelper helper;
    private static PurchaseListener purchaseListener;
    /**
     * The last listener passed to unsubscribe. The WebProvider callbacks read this field rather
     * than the parameter, so a newer unsubscribe call changes who hears an earlier call's result.
     */
    private static UnSubscribeListner unsubscribeListener;
    private static SetUpListener setUpListener;
    private static HasPurchasedListener hasPurchasedListener;
    private static String payload;
    /**
     * Passed to the IabHelper constructor in setup.
     */
    private static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGfe11Fba0ublcAqf+KV1VOAlEB7vRkEwTNCHsIHQHVERmUgij153Zl/kzR3ifsTSyc+PnRh/fIclL+7GTQ5SQ8LlXJ10gjzpd5D4bhXuyxWIvCi8Ddw7ezKGbrFgzWN7IUp7ZsGJCpTTx0Pu8f+ZNk+V5r0X7JWmvBT7t1UexZQIDAQAB";
    /**
     * Appended as the access_token query value in the checkSubscription URL.
     */
    private static String accessToken = "YOUR_ACCESS_TOKEN";
    private static String clientId = "YOUR_CLIENT_ID";

    private static IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    };

    /**
     * Must be called from the hosting Activity's onActivityResult for the request code 10004 flow.
     * It returns false when no helper exists.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null)
            return false;
        else {
            return helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clearing the helper makes pending setup and purchase callbacks stop early. setup must run
     * again afterwards.
     */
    public static void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    /**
     * Exceptions while building or starting the helper are logged and swallowed, so SetUpListener
     * is not called in that case.
     */
    public static void setup(Activity activity, final SetUpListener setUpListener) {
        try {
            CharkhunePurchaseHelper.activity = activity;
            appContext = activity.getApplicationContext();
            CharkhunePurchaseHelper.setUpListener = setUpListener;

            helper = new IabHelper(appContext, publicKey);

            helper.enableDebugLogging(true);

            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d("CharkhunePurchaseHelper", "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("CharkhunePurchaseHelper", "Problem setting up in-app billing: " + result);
                        if (CharkhunePurchaseHelper.setUpListener != null)
                            CharkhunePurchaseHelper.setUpListener.onSetupFailure(result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (helper == null) {
                        if (CharkhunePurchaseHelper.setUpListener != null)
                            CharkhunePurchaseHelper.setUpListener.onSetupFailure(result);
                        return;
                    }

                    // IAB is fully set up.
                    Log.d("CharkhunePurchaseHelper", "Setup successful. Querying inventory.");
                    // Only reports success; no inventory query happens here.
                    if (CharkhunePurchaseHelper.setUpListener != null)
                        CharkhunePurchaseHelper.setUpListener.onSetupSuccess();
                }
            });
        } catch (Exception e) {
            Log.e("PurchaseHelper", "Cannot setup CharkhunePurchaseHelper");
            e.printStackTrace();
        }
    }

    /**
     * The listener, payload and SKU are stored before launching because the purchase callback
     * reads them. "subs" requests a subscription, and 10004 is the request code routed back
     * through handleActivityResult.
     */
    public static void purchaseSubscription(String productId, String payload, PurchaseListener purchaseListener) {
        CharkhunePurchaseHelper.purchaseListener = purchaseListener;
        CharkhunePurchaseHelper.payload = payload;
        CharkhunePurchaseHelper.productId = productId;
        helper.launchPurchaseFlow(
                activity,
                productId,

                "subs",
                10004,
                purchaseFinishedListener,
                payload);
    }

    /**
     * Needs setup to have run so appContext is set. It reads the token saved by an earlier
     * verified purchase and places the SKU, token and accessToken in the URL. onPurchased is
     * called for any 2xx response, whatever the body holds.
     */
    public static void checkSubscription(String productId, final HasPurchasedListener hasPurchasedListener) {
        CharkhunePurchaseHelper.productId = productId;
        CharkhunePurchaseHelper.hasPurchasedListener = hasPurchasedListener;
        String token = PreferencesUtil.getInstance(appContext).getToken();
        String urlCheckSubscription = "https://seller.melsafen.com/ws/androidpublisher/v2/applications/com.example.wallpapers/purchases/subscriptions/"+productId+"/tokens/"+token+"?access_token="+accessToken;
        new WebProvider(appContext).doRequest(new WebProvider.WebResponseListener() {
            @Override
            public void onResponse(String response) {
                hasPurchasedListener.onPurchased();
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, urlCheckSubscription);

    }
    /**
     * Builds the cancel URL from the SKU and the stored token. A body equal to "{}" means success.
     * Any other body, such as an error object, or a failed request calls onUnsubscribeFailure,
     * always on WebProvider's background thread.
     */
    public static void unsubscribe(String productId, final UnSubscribeListner unsubscribeListener) {
        CharkhunePurchaseHelper.productId = productId;
        CharkhunePurchaseHelper.unsubscribeListener = unsubscribeListener;

        String urlCancelSubscription = "http://api.wallpapers.example/api/v2/payment/charkhooneh/cancel?package=com.example.wallpapers&product_id="+productId+"&token="+PreferencesUtil.getInstance(appContext).getToken();

        new WebProvider(appContext).doRequest(new WebProvider.WebResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("charkhune resp", response);
                if (response.equalsIgnoreCase("{}"))
                    CharkhunePurchaseHelper.unsubscribeListener.onUnsubscribeSuccess();
                else
                    CharkhunePurchaseHelper.unsubscribeListener.onUnsubscribeFailure();

            }

            @Override
            public void onFailure(Exception e) {
                CharkhunePurchaseHelper.unsubscribeListener.onUnsubscribeFailure();
            }
        }, urlCancelSubscription);

    }

    /**
     * Exact match with the payload from the last purchaseSubscription. A null stored payload or a
     * different returned string fails and is logged.
     */
    private static boolean verifyPayload(Purchase p) {
        String developerPayload = p.getDeveloperPayload();
        boolean verifyPayloadSuccessfull = false;
        if ((payload != null) && payload.equals(developerPayload)) {
            verifyPayloadSuccessfull = true;
        } else {
            Log.e("CharkhunePurchaseHelper", "Payload verification failed, inspected: " + payload + " but returned was: " + developerPayload);
        }
        return verifyPayloadSuccessfull;
    }

    /**
     * Checks run in the same order as the other helper: disposed helper, IabHelper failure, then
     * payload mismatch. A verified purchase of productId also saves its token before
     * onPurchaseSuccess is called.
     */
    private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("CharkhunePurchaseHelper", "Purchase finished: " + result + ", subscribe: " + purchase);

            if (helper == null) return;

            if (result.isFailure()) {
                if (purchaseListener != null)
                    purchaseListener.onPurchaseFailure(result);
                return;
            }

            if (!verifyPayload(purchase)) {
                if (purchaseListener != null)
                    purchaseListener.onPurchaseFailure(result);
                return;
            }

            Log.d("CharkhunePurchaseHelper", "Purchase successful.");
            String purchaseId = purchase.getSku();
            if (purchaseId.equals(productId)) {
                Log.d("CharkhunePurchaseHelper", "ad remove ");
                // Saved before notifying, so a listener that immediately checks or cancels the
                // subscription already finds the token.
                PreferencesUtil.getInstance(appContext).setToken(purchase.getToken());

                if (purchaseListener != null)
                    purchaseListener.onPurchaseSuccess();
            }

        }
    };

    public interface SetUpListener {
        void onSetupSuccess();

        void onSetupFailure(IabResult result);
    }

    public interface PurchaseListener {
        void onPurchaseSuccess();

        void onPurchaseFailure(IabResult result);
    }

    /**
     * Receives the unsubscribe outcome on WebProvider's background thread, not the main thread.
     */
    public interface UnSubscribeListner {

        void onUnsubscribeSuccess();
        void onUnsubscribeFailure();

    }

    /**
     * Has only a positive outcome, which is called when the subscription check request succeeds.
     */
    public interface HasPurchasedListener {
        void onPurchased();
    }

    public interface PaymentResultListener {
        void onPaymentSuccess();

        void onSuccessful(View view);

        void onPaymentFailed();
    }
}
