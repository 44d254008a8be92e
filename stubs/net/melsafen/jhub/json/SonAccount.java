// Stand-in for the jhub SDK's reply type SonAccount.
package net.melsafen.jhub.json;

public class SonAccount extends SonSuccess {
    private String userName;

    public SonAccount(Integer errorCode, String errorDetail) {
        super(errorCode, errorDetail);
    }

    public String getUserName() { return userName; }
}
