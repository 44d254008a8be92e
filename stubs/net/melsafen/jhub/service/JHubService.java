// Stand-in for the Charkhune (jhub) SDK's store service client. The jhub store can't be had: every
// call answers "billing unavailable" (error 253), so nothing is ever sold or paid.
package net.melsafen.jhub.service;

import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSuccess;

public class JHubService {
    public static final int BILLING_UNAVAILABLE = 253;
    private static final String DETAIL = "billing unavailable";
    private static final JHubService INSTANCE = new JHubService();

    public static JHubService a() {
        return INSTANCE;
    }

    /** Sign-up state of the logged-in user. */
    public SonSignUp a(String token) {
        return new SonSignUp(BILLING_UNAVAILABLE, DETAIL);
    }

    /** MSISDN lookup. */
    public SonSuccess b() {
        return new SonSuccess(BILLING_UNAVAILABLE, DETAIL);
    }

    /** The product and whether this user has paid for it. */
    public SonContent a(String token, String sku, String type, String packageName) {
        return new SonContent(BILLING_UNAVAILABLE, DETAIL);
    }

    /** Sends a verification code to the mobile number. */
    public SonAccount b(String mobile) {
        return new SonAccount(BILLING_UNAVAILABLE, DETAIL);
    }

    public SonSignIn c(String mobile, String userName, String code) {
        return new SonSignIn(BILLING_UNAVAILABLE, DETAIL);
    }

    public SonFactor a(String token, Long articleId, String articleType, String payType, String payload) {
        return new SonFactor(BILLING_UNAVAILABLE, DETAIL);
    }

    public SonSuccess a(String token, Long factorId, String articleType) {
        return new SonSuccess(BILLING_UNAVAILABLE, DETAIL);
    }
}
