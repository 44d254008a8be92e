/*
 * Watches incoming SMS broadcasts. When the sender's address contains "3003", it cuts a
 * six-character code from the message body and rebroadcasts it inside the app as a "verification"
 * action with a "verification_code" extra. Handling stops at the first message from another sender
 * or the first code that is not numeric. Any exception, including one from a missing "pdus" array,
 * is logged and swallowed.
 */
package misanor.vada.io.misanor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        Object[] pdus;
        try {
            if (data != null) {
                pdus = (Object[]) data.get("pdus");
                for (Object pdu : pdus) {
                    // Each PDU is decoded on its own, so a multipart message gives several bodies
                    // that are checked one by one.
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    String sender = smsMessage.getDisplayOriginatingAddress();
                    // Get incoming message content
                    String content = smsMessage.getDisplayMessageBody();
                    Log.e(TAG,  "Received SMS, Sender: " + sender);
                    // This return leaves the whole handler, so the remaining PDUs in the same
                    // broadcast are never examined.
                    if (!sender.toLowerCase().contains("3003".toLowerCase())) {
                        Log.e(TAG,  "SMS is not for our app!");
                        return;
                    }
                    String code = extractOtp(content);
                    // Check if the message is for our app by
                    // parsing and validating message content.
                    if (!isNumeric(code))
                        return;

                    Log.e(TAG, "OTP received");
                    Intent smsIntent = new Intent();
                    smsIntent.setAction("verification");
                    // Setting the package limits delivery to receivers inside this app.
                    smsIntent.setPackage(context.getPackageName());
                    smsIntent.putExtra("verification_code", code);
                    context.sendBroadcast(smsIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG,  "Exception: " + e.getMessage());
        }
    }

    /**
     * Takes six characters starting two past the last colon, on the assumption that ": " comes
     * before the code. For "Your code is: 482913" the colon is at index 12, so the result is
     * substring(14, 20), which is "482913". Fewer than six characters after ": " throws, and
     * onReceive catches it; a body with no colon gives null.
     */
    private String extractOtp(String content){
        int lastIndexOf = content.lastIndexOf(":");
        String code = null;
        if(lastIndexOf != -1)
            code = content.substring(lastIndexOf + 2 , (lastIndexOf + 2) + 6);
        return code;
    }

    /**
     * Accepts anything Double.parseDouble parses, so "12.5e1" passes. A null input throws
     * NullPointerException instead of NumberFormatException, and onReceive catches it.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }
}
