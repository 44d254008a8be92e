/*
 * Wraps an IabHelper billing session in static state so any screen can set it up, buy a
 * subscription and check ownership. setup must run first: it stores the Activity, builds IabHelper
 * with the embedded key, and reports through SetUpListener once startSetup finishes.
 * purchaseSubscription launches the billing flow. Its result only arrives if the hosting Activity
 * forwards onActivityResult to handleActivityResult. purchaseFinishedListener then checks the
 * result and the payload before calling PurchaseListener. queryPurchases asks for the inventory,
 * and inventoryListener reports whether any listed SKU is owned. dispose drops the helper, and
 * every callback treats a null helper as a finished session.
 */
package io.vada.tamashakadeh.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import io.vada.tamashakadeh.cafebazaar.util.IabHelper;
import io.vada.tamashakadeh.cafebazaar.util.IabResult;
import io.vada.tamashakadeh.cafebazaar.util.Inventory;
import io.vada.tamashakadeh.cafebazaar.util.Purchase;

import java.util.ArrayList;

public class CafeBazaarPurchaseHelper {

    /**
     * Held statically so purchaseSubscription can start the flow without being given an Activity.
     * It keeps pointing at the last Activity passed to setup.
     */
    private static Activity activity;
    private static Context appContext;

    private static boolean setupComplete = false;
    private static boolean billingReady = false;
    /**
     * Null before setup and after dispose. handleActivityResult, queryPurchases and both callbacks
     * check for null, but purchaseSubscription calls it directly, so setup must have run first.
     */
    private static IabHelper helper;
    /**
     * Replaced on each purchaseSubscription call, so only the most recent caller hears the
     * purchase result.
     */
    private static PurchaseListener purchaseListener;
    private static SetUpListener setUpListener;
    /**
     * Set by purchaseSubscription and compared with the SKU of the completed purchase before
     * success is reported.
     */
    private static String productId;
    /**
     * Private copy of the SKUs from the latest queryPurchases call, read when the inventory result
     * arrives.
     */
    private static ArrayList<String> skuList;
    private static HasPurchasedListener hasPurchasedListener;
    /**
     * The payload from the last purchaseSubscription. verifyPayload requires the returned purchase
     * to carry exactly this string.
     */
    private static String payload;

    /**
     * Passed to the IabHelper constructor in setup.
     */
    private static String publicKey = "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwDPmqH6NDSuUIQEKAdPorbDq4VMZF9PXCl8BWsx/8qaB3cXR/d8EGKcBWwWq/m+f9NAsk/rjmv1fWXyISgq+5w9dqzqcW6J508ah1CUIB2a+edzZ1hVJK9UGBNMEPcEU0Oa00RMit2XrHmpTh7AxpDe9k9FGRBNm0Dli15Bjj8uvfwlgTH4o6wDLcZnBXvnlblwz1/ayzksPfWSGOQmRpe3BdAI0FpcvvRnJuysDqcCAwEAAQ==";

    /**
     * Handles the queryInventoryAsync result. A disposed helper and a failed query both end in
     * onPurchaseCheckError, so a set listener always gets one of three outcomes.
     */
    private static IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            Log.d("PurchaseHelper", "Query inventory finished.");
            if (helper == null) {
                if (hasPurchasedListener != null)
                    hasPurchasedListener.onPurchaseCheckError();
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                Log.d("PurchaseHelper", "Failed to query inventory: " + result);
                if (hasPurchasedListener != null)
                    hasPurchasedListener.onPurchaseCheckError();
                return;
            }

            Log.d("PurchaseHelper", "Query inventory was successful.");

            // The loop stops at the first owned SKU. With [a, b, c] and only b owned, a is
            // checked, b sets hasPurchase to true, and c is never looked at. An empty skuList
            // leaves hasPurchase false and reports not purchased.
            boolean hasPurchase = false;
            for (String sku : skuList) {
                Purchase purchaseDetails = null;
                // Do we own this SKU?
                hasPurchase = inventory.hasPurchase(sku);
                // purchaseDetails is only written to the log.
                purchaseDetails = inventory.getPurchase(sku);
                Log.i("Purchase", "SKU: " + sku);
                Log.i("Purchase", "hasPurchase: " + hasPurchase);
                Log.i("Purchase", "purchaseDetails: " + purchaseDetails);
                if (hasPurchase) {
                    break;
                }
            }

            // The else belongs to the inner if, so nothing is reported when no listener is
            // registered.
            if (hasPurchasedListener != null)
                if (hasPurchase)
                    hasPurchasedListener.onPurchased();
                else
                    hasPurchasedListener.onNotPurchased();

            Log.d("PurchaseHelper", "User is " + (hasPurchase ? "PREMIUM" : "NOT PREMIUM"));
            Log.d("PurchaseHelper", "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Must be called from the hosting Activity's onActivityResult so the flow started with request
     * code 10004 can finish. It returns false when no helper exists, meaning the result was not
     * handled here.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null)
            return false;
        else {
            return helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callbacks still pending after this see a null helper and stop. setup must run again before
     * any purchase or query.
     */
    public static void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    /**
     * Any exception thrown while building or starting the helper is caught and only printed. In
     * that case SetUpListener is never called.
     */
    public static void setup(Activity activity, final SetUpListener setUpListener) {
        try {
            CafeBazaarPurchaseHelper.activity = activity;
            appContext = activity.getApplicationContext();
            CafeBazaarPurchaseHelper.setUpListener = setUpListener;

            helper = new IabHelper(appContext, publicKey);

            // Makes IabHelper write its own debug messages to the log.
            helper.enableDebugLogging(true);

            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d("PurchaseHelper", "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("PurchaseHelper", "Problem setting up in-app billing: " + result);
                        if (CafeBazaarPurchaseHelper.setUpListener != null)
                            CafeBazaarPurchaseHelper.setUpListener.onSetupFailure(result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (helper == null) {
                        if (CafeBazaarPurchaseHelper.setUpListener != null)
                            CafeBazaarPurchaseHelper.setUpListener.onSetupFailure(result);
                        return;
                    }

                    // IAB is fully set up.
                    Log.d("PurchaseHelper", "Setup successful. Querying inventory.");
                    // Only reports that setup succeeded. Ownership is checked separately through
                    // queryPurchases.
                    if (CafeBazaarPurchaseHelper.setUpListener != null)
                        CafeBazaarPurchaseHelper.setUpListener.onSetupSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener, payload and SKU are stored before launching because purchaseFinishedListener
     * reads them when the flow returns. "subs" marks the item as a subscription, and 10004 is the
     * request code that comes back through handleActivityResult.
     */
    public static void purchaseSubscription(String productId, String payload, PurchaseListener purchaseListener) {
        CafeBazaarPurchaseHelper.purchaseListener = purchaseListener;
        CafeBazaarPurchaseHelper.payload = payload;
        CafeBazaarPurchaseHelper.productId = productId;
        helper.launchPurchaseFlow(
                activity,
                productId,
                "subs",
                10004,
                purchaseFinishedListener,
                payload);
    }

    /**
     * The caller's list is copied, so later changes to it do not affect a query in flight. Without
     * a helper nothing is sent and no listener is called.
     */
    public static void queryPurchases(ArrayList<String> skuList, HasPurchasedListener hasPurchasedListener) {
        CafeBazaarPurchaseHelper.productId = productId;
        CafeBazaarPurchaseHelper.hasPurchasedListener = hasPurchasedListener;
        CafeBazaarPurchaseHelper.skuList = new ArrayList<>();
        CafeBazaarPurchaseHelper.skuList.addAll(skuList);
        if (helper != null)
            helper.queryInventoryAsync(
                    true,
                    CafeBazaarPurchaseHelper.skuList,
                    inventoryListener);
    }

    /**
     * Plain string equality against the payload saved by purchaseSubscription. Stored "abc" with
     * returned "abc" passes. Returned null, or no stored payload at all, fails and is logged.
     */
    private static boolean verifyPayload(Purchase p) {
        String developerPayload = p.getDeveloperPayload();
        boolean verifyPayloadSuccessful = false;
        if ((payload != null) && payload.equals(developerPayload)) {
            verifyPayloadSuccessful = true;
        } else {
            Log.e("PurchaseHelper", "Payload verification failed, inspected: " + payload + " but returned was: " + developerPayload);
        }
        return verifyPayloadSuccessful;
    }

    /**
     * Checks run in a fixed order. A disposed helper ends silently. Next, an IabHelper failure and
     * then a payload mismatch each report onPurchaseFailure. Only a verified purchase whose SKU
     * equals productId reports success; a verified purchase of another SKU reports nothing.
     */
    private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PurchaseHelper", "Purchase finished: " + result + ", subscribe: " + purchase);

            if (helper == null) return;

            if (result.isFailure()) {
                if (purchaseListener != null)
                    purchaseListener.onPurchaseFailure(result);
                return;
            }

            // On a payload mismatch, the result handed to onPurchaseFailure is the one IabHelper
            // marked as successful.
            if (!verifyPayload(purchase)) {
                if (purchaseListener != null)
                    purchaseListener.onPurchaseFailure(result);
                return;
            }

            Log.d("PurchaseHelper", "Purchase successful.");
            String purchaseId = purchase.getSku();
            if (purchaseId.equals(productId)) {
                Log.d("PurchaseHelper", "ad remove ");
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
     * The three outcomes of queryPurchases: owned, not owned, or the check could not run.
     */
    public interface HasPurchasedListener {
        void onPurchased();

        void onNotPurchased();

        void onPurchaseCheckError();
    }

    public interface PaymentResultListener {
        void onSuccessful(View view);

        void onPaymentFailed();

        void onPaymentCancelled();
    }
}
