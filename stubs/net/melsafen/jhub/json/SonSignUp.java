// Stand-in for the jhub SDK's reply type SonSignUp.
package net.melsafen.jhub.json;

public class SonSignUp extends SonSuccess {
    private String userCode;
    private String mtnNum;

    public SonSignUp(Integer errorCode, String errorDetail) {
        super(errorCode, errorDetail);
    }

    public String getUserCode() { return userCode; }
    public String getMtnNum() { return mtnNum; }
}
