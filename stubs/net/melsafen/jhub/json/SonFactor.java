// Stand-in for the jhub SDK's reply type SonFactor.
package net.melsafen.jhub.json;

public class SonFactor extends SonSuccess {
    private Long factorId;

    public SonFactor(Integer errorCode, String errorDetail) {
        super(errorCode, errorDetail);
    }

    public Long getFactorId() { return factorId; }
}
