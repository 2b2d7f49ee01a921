// Stand-in for the Facebook SDK's set-up calls (obfuscated names; a sign-in service, not rebuilt).
package com.facebook;

public final class h0_2 {
    private static boolean autoInit;

    private h0_2() {
    }

    public static void X(boolean enabled) {
        autoInit = enabled;
    }

    public static void j() {
    }
}
