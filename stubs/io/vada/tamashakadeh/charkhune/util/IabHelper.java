// Stand-in for the Charkhune (jhub) SDK's in-app billing helper (IabHelper). The purchase flow opens
// the SDK's own screen, InAppFacadeActivity, and reads its result; a purchase counts only when its
// data carries a valid RSA signature of the app's public key.
package io.vada.tamashakadeh.charkhune.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import net.melsafen.jhub.jstore.activity.InAppFacadeActivity;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private final Context context;
    private final String publicKey;
    private int requestCode;
    private String itemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success at once without binding any billing service, unlike an IabHelper, which
        // answers only after its service connects.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.itemType = itemType;
        this.purchaseListener = listener;
        Intent intent = new Intent(act, InAppFacadeActivity.class);
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", extraData);
        intent.putExtra("type", itemType);
        intent.putExtra("packageName", context.getPackageName());
        act.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 1) != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            if (!verify(purchaseData, signature))
                throw new JSONException("signature verification failed");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(itemType, purchaseData));
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, e.getMessage()), null);
        }
        return true;
    }

    private boolean verify(String data, String signature) throws Exception {
        if (data == null || signature == null)
            return false;
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(key);
        sig.update(data.getBytes("UTF-8"));
        return sig.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    public void dispose() {
        purchaseListener = null;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** The app keeps an unused instance of this listener; the stand-in never queries an inventory. */
    public interface QueryInventoryFinishedListener {
    }
}
