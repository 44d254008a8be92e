// Stand-in for the jhub SDK's account store: the signed-in user's ticket, null when signed out.
package net.melsafen.jhub.util;

public class AccountUtil {
    private static String ticket;

    public static String a() {
        return ticket;
    }

    public static void a(String userName, String ticket) {
        AccountUtil.ticket = ticket;
    }
}
