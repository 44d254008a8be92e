// Stand-in for the jhub SDK's reply type SonSignIn.
package net.melsafen.jhub.json;

public class SonSignIn extends SonSuccess {
    private String username;
    private String ticket;

    public SonSignIn(Integer errorCode, String errorDetail) {
        super(errorCode, errorDetail);
    }

    public String getUsername() { return username; }
    public String getTicket() { return ticket; }
}
