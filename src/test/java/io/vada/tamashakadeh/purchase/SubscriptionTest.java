/*
 * Checks the paid-membership flows of PaymentHelper and CharkhunePurchaseHelper, the two
 * unsubscribe dialogs and UserPaidReceiver, all from a SpentTimeActivity host under App. setUp
 * restarts StandIns, clears both carrier flags, turns ads on and empties the token, so every test
 * starts as an unpaid user. Ads still showing is how the tests check that nothing granted
 * membership.
 */
package io.vada.tamashakadeh.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.SpentTimeActivity;
import io.vada.tamashakadeh.receiver.UserPaidReceiver;
import io.vada.tamashakadeh.ui.DorsaUnsubscribeDialog;
import io.vada.tamashakadeh.ui.IrancellUnsubscribeDialog;
import io.vada.tamashakadeh.util.Preferences;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.melsafen.jhub.jstore.activity.InAppFacadeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** PaymentHelper with the Cafe Bazaar and Charkhune stand-ins, the unsubscribe dialogs and UserPaidReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SubscriptionTest {
    private SpentTimeActivity host;
    private PreferencesUtil prefs;
    /**
     * listener appends one word to heard per callback, in order. Asserting the whole list proves
     * exactly one outcome was reported.
     */
    private final List<String> heard = new ArrayList<>();
    private final PaymentHelper.PaymentResultListener listener = new PaymentHelper.PaymentResultListener() {
        @Override public void onSuccess(View view) { heard.add("success"); }
        @Override public void onFailure() { heard.add("failure"); }
        @Override public void onCancel() { heard.add("cancel"); }
    };

    /**
     * Idles the main looper between checks and fails with "timed out" after 15 s of waiting.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        standin.StandIns.start(0);
        host = Robolectric.buildActivity(SpentTimeActivity.class).setup().get();
        prefs = PreferencesUtil.getInstance(host);
        Preferences.putBoolean("isCharkhooneh", false);
        Preferences.putBoolean("isDorsa", false);
        prefs.setShowAd(true);
        prefs.setToken("");
    }

    @Test
    public void bazaarSetupFindsNoPurchaseAndThePurchaseIsRefused() {
        PaymentHelper helper = PaymentHelper.getInstance(host);
        // With neither carrier flag set, setup takes the Bazaar path. The membership button must
        // report a single failure, close the dialog and leave ads on.
        helper.setup();
        helper.showPaymentDialog(listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.membership_button).performClick();
        assertEquals(Arrays.asList("failure"), heard);
        assertFalse(dialog.isShowing());
        assertTrue(prefs.shouldShowAd());
    }

    @Test
    public void charkhuneOpensTheJhubStoreWhichAnswersBillingUnavailable() throws Exception {
        // With this SIM operator, selectPaymentMethod switches to the Charkhune path, which the
        // flag read back below confirms.
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimOperator("43235");
        PaymentHelper helper = PaymentHelper.getInstance(host);
        helper.selectPaymentMethod(host);
        assertTrue(prefs.isCharkhoonehFlag());
        helper.showPaymentDialog(listener);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_payjoin).performClick();
        // btn_payjoin starts the store activity for a result. Its request code is kept and handed
        // back to the helper below.
        ShadowActivity.IntentForResult buy = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(InAppFacadeActivity.class.getName(), buy.intent.getComponent().getClassName());

        InAppFacadeActivity store = Robolectric.buildActivity(InAppFacadeActivity.class, buy.intent).setup().get();
        TextView error = store.findViewById(R.id.textError);
        // The store shows its error asynchronously, so the test waits for the text to become
        // visible before reading it.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(store.getString(R.string.billing_unavailable), error.getText().toString());
        store.onBackPressed();
        // The store's result code and intent are handed to the helper by hand. A back press leaves
        // RESULT_CANCELED, which the helper must report as failure.
        helper.onActivityResult(buy.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        assertEquals(Arrays.asList("failure"), heard);
        assertTrue(prefs.shouldShowAd());
    }

    @Test
    public void unsubscribeDialogsAndTheSmsSentReceiverLeaveTheUserFree() throws Exception {
        // The listener passed is null. Only the unsubscribe dialog built next depends on this
        // setup.
        CharkhunePurchaseHelper.setup(host, null);
        new IrancellUnsubscribeDialog(host).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAction).performClick();
        // Pressing buttonAction must end in this exact toast text.
        await(() -> "خطایی رخ داده. لطفا دوباره تلاش کنید.".equals(ShadowToast.getTextOfLatestToast()));

        DorsaUnsubscribeDialog dorsa = new DorsaUnsubscribeDialog(host);
        dorsa.show();
        dorsa.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dorsa.isShowing());

        // only the app's own SMS-sent result reaches the receiver: no other app may mark the user paid
        assertFalse(host.getPackageManager().getReceiverInfo(new ComponentName(host, UserPaidReceiver.class), 0).exported);
        // A broadcast from within the app still reaches the receiver. Without a successful send it
        // must show the failure toast and leave ads on.
        host.sendBroadcast(new Intent("io.vada.tamashakadeh.SMS_SENT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("عملیات موفق نبود"));
        assertTrue(prefs.shouldShowAd());
    }

    @Test
    public void charkhuneSellerCountsOnlyAKnownSubscriptionAndCancelsIt() throws Exception {
        CharkhunePurchaseHelper.setup(host, null);
        String sku = host.getString(R.string.purchase_sku);
        // paid[0] belongs to the unknown token and paid[1] to the subscribed one.
        boolean[] paid = new boolean[2];
        prefs.setToken("chk-unknown");
        CharkhunePurchaseHelper.checkSubscription(sku, () -> paid[0] = true);
        // Registers this token for the sku with the seller, so only the second check can succeed.
        standin.CharkhuneSeller.subscribe("chk-live-1", sku);
        prefs.setToken("chk-live-1");
        CharkhunePurchaseHelper.checkSubscription(sku, () -> paid[1] = true);
        await(() -> paid[1]);
        // The extra 300 ms gives a late callback for the unknown token time to arrive before the
        // test asserts it never did.
        Thread.sleep(300);
        assertFalse(paid[0]);

        String[] cancelled = new String[1];
        // Cancels the subscription of the current token, chk-live-1, and must report success.
        CharkhunePurchaseHelper.unsubscribe(sku, new CharkhunePurchaseHelper.UnSubscribeListner() {
            @Override public void onUnsubscribeSuccess() { cancelled[0] = "yes"; }
            @Override public void onUnsubscribeFailure() { cancelled[0] = "no"; }
        });
        await(() -> cancelled[0] != null);
        assertEquals("yes", cancelled[0]);
    }
}
