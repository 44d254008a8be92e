/*
 * Wraps one private SharedPreferences file holding the mobile number, the waiting-for-SMS flag,
 * the access token and a logged-in flag. One editor is reused by every setter, and each setter
 * commits straight away.
 */
package misanor.vada.io.misanor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences sharedPrefs;
    Context context;
    SharedPreferences.Editor prefsEditor;
    int prefMode = Context.MODE_PRIVATE;

    public PrefManager(Context context) {
        this.context = context;
        sharedPrefs = this.context.getSharedPreferences("DorsaOTP", prefMode);
        prefsEditor = sharedPrefs.edit();
    }

    public void setWaitingForSms(boolean val) {
        prefsEditor.putBoolean("IsWaitingForSms", val);
        // commit() writes synchronously, so the value is on disk before the caller continues.
        prefsEditor.commit();
    }

    public boolean isWaitingForSms() {
        return sharedPrefs.getBoolean("IsWaitingForSms", false);
    }

    public void setMobileNumber(String number) {
        prefsEditor.putString("mobile_number", number);
        prefsEditor.commit();
    }

    public String getMobileNumber() {
        // Returns null until setMobileNumber has run; WebProvider requests add this value as a
        // form field.
        return sharedPrefs.getString("mobile_number", null);
    }

    public String getAccessToken() {
        return sharedPrefs.getString("accesstoken", null);
    }

    public void setAccessToken(String token) {
        prefsEditor.putString("accesstoken", token);
        prefsEditor.commit();
    }

    public boolean isLoggedIn() {
        return sharedPrefs.getBoolean("isLoggedIn", false);
    }
}
