// Stand-in for the jhub SDK's base reply (SonSuccess): an error code (null when the call succeeded) and its detail.
package net.melsafen.jhub.json;

public class SonSuccess {
    private Integer errorCode;
    private String errorDetail;

    public SonSuccess(Integer errorCode, String errorDetail) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
