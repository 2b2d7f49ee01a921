// Stand-in for the Facebook SDK's set-up calls (a sign-in service, not rebuilt).
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInit;

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }

    public static void fullyInitialize() {
    }
}
