/*
 * Drives a subscription purchase under Robolectric from start to finish. PaymentHelper shows a
 * dialog, its join button starts OTPActivity for a result, and that result is fed back into
 * PaymentHelper.onActivityResult as the host activity would. Server answers arrive off the main
 * thread, so await polls a condition while idling the main looper. pdu builds the SMS that
 * SmsReceiver parses, so the code reaches the OTP field the way a received text would. The test
 * expects a short number to be refused, the SMS code to be filled in and verified, and a back
 * press to leave ads on.
 */
package misanor.vada.io.misanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.SpentTimeActivity;
import io.vada.tamashakadeh.purchase.PaymentHelper;
import io.vada.tamashakadeh.util.Preferences;
import io.vada.tamashakadeh.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import misanor.vada.io.misanor.helpers.PrefManager;
import misanor.vada.io.misanor.receivers.SmsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dorsa subscription: PaymentHelper → DorsaPaymentDialog → OTPActivity against the OTP server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DorsaOtpTest {

    /**
     * Polls done until it returns true and fails after 15 seconds. The condition is checked before
     * each idle, so a condition that is already true returns at once. Each pass runs the tasks
     * posted to the main looper, then sleeps 20 ms so that work on other threads can progress.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A GSM SMS-DELIVER PDU from the given 4-digit sender with a 7-bit text. */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Follows the GSM SMS-DELIVER layout: an SMSC length of 0, so no SMSC address follows,
        // then the first octet, the sender's digit count and the address type octet.
        out.write(0);
        out.write(4);
        out.write(sender.length());
        out.write(0x81);
        // Digits go in swapped pairs, low nibble first: for 3003 the pairs 30 and 03 become bytes
        // 0x03 and 0x30. The sender must have an even number of digits, or charAt(i + 1) throws.
        for (int i = 0; i < sender.length(); i += 2)
            out.write((sender.charAt(i) - '0') | (sender.charAt(i + 1) - '0') << 4);
        // These nine bytes fill the protocol id, the coding scheme and the seven-octet service
        // centre timestamp.
        out.write(new byte[]{0, 0, 0x62, 0x21, 0x51, 0x02, 0, 0, 0}, 0, 9);
        // The user data length counts septets, that is characters, not packed bytes.
        out.write(text.length());
        // Seven bits per character, rounded up to whole bytes: a 6-character text needs 42 bits,
        // and (42 + 7) / 8 = 6 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        // Bit b of the output is bit b % 7 of character b / 7, filled least significant first.
        // Only the low seven bits are kept, so a character comes out as written only where its GSM
        // 7-bit code matches ASCII, as with digits and Latin letters.
        for (int bit = 0; bit < text.length() * 7; bit++)
            if ((text.charAt(bit / 7) >> (bit % 7) & 1) != 0) packed[bit / 8] |= 1 << (bit % 8);
        out.write(packed, 0, packed.length);
        return out.toByteArray();
    }

    @Test
    public void otpFlowRefusesAWrongNumberFillsTheSmsCodeAndLeavesTheUserUnpaid() throws Exception {
        standin.StandIns.start(0);
        // SpentTimeActivity is the Activity handed to PaymentHelper and the one whose started
        // activities are captured below.
        SpentTimeActivity host = Robolectric.buildActivity(SpentTimeActivity.class).setup().get();
        PreferencesUtil prefs = PreferencesUtil.getInstance(host);
        // These preferences are set before showPayment; the final shouldShowAd assert checks that
        // showAd is still on after the unpaid flow.
        Preferences.putBoolean("isCharkhooneh", false);
        prefs.setShowAd(true);
        // A SIM operator is set before showPayment, and the assert after that call expects
        // isDorsaFlag to be on.
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimOperator("43211");
        PaymentHelper helper = PaymentHelper.getInstance(host);
        helper.showPayment();
        assertTrue(prefs.isDorsaFlag());
        // The join button of the latest dialog must start an activity for result, and the next
        // line reads that start.
        ShadowDialog.getLatestDialog().findViewById(io.vada.hermes.R.id.btn_payjoin).performClick();
        ShadowActivity.IntentForResult otp = shadowOf(host).getNextStartedActivityForResult();
        // Building OTPActivity from the captured intent gives it the extras that the start
        // carried.
        OTPActivity activity = Robolectric.buildActivity(OTPActivity.class, otp.intent).setup().get();
        PrefManager otpPrefs = new PrefManager(activity);

        EditText mobile = activity.findViewById(R.id.inputMobile);
        // Five digits are refused: the toast appears and PrefManager stores no mobile number.
        mobile.setText("12345");
        activity.findViewById(R.id.btn_request_sms).performClick();
        assertEquals("لطفا شماره تلفن معتبر وارد کنید.", ShadowToast.getTextOfLatestToast());
        assertNull(otpPrefs.getMobileNumber());

        mobile.setText("9121234567");
        activity.findViewById(R.id.btn_request_sms).performClick();
        // The request completes off the main thread; the edit-mobile layout turning visible is
        // taken as the sign that it returned.
        await(() -> activity.findViewById(R.id.layout_edit_mobile).getVisibility() == View.VISIBLE);
        String sms = standin.OtpServer.smsFor("9121234567");
        // The message goes to SmsReceiver directly as an SMS_RECEIVED intent whose pdus extra
        // holds one PDU from sender 3003, without a system broadcast.
        new SmsReceiver().onReceive(activity, new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("3003", sms)}));
        EditText code = activity.findViewById(R.id.inputOtp);
        // The field fills asynchronously; six characters mark it done, and the SMS text must end
        // with them.
        await(() -> code.getText().length() == 6);
        assertTrue(sms.endsWith(code.getText().toString()));

        activity.findViewById(R.id.btn_verify_otp).performClick();
        // A stored access token shows that verification went through. The short sleep and idle
        // then let work posted after that point run before the activity is checked to still be
        // open.
        await(() -> otpPrefs.getAccessToken() != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Backing out sets OTPActivity's result, which is passed to the helper with the original
        // request code and null data, as the host's onActivityResult would pass it.
        activity.onBackPressed();
        helper.onActivityResult(otp.requestCode, shadowOf(activity).getResultCode(), null);
        // The toast must match exactly, trailing space included, and ads must stay on, so the user
        // is left unpaid.
        assertEquals("purchasee nashod ", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.shouldShowAd());
    }
}
