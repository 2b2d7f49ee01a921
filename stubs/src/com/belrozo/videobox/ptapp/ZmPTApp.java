// Stand-in for the meeting engine (native, not available): ZmPTApp, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ZmPTApp {
    private static final ZmPTApp INSTANCE = new ZmPTApp();
    public static ZmPTApp getInstance() { return INSTANCE; }
    public ZmPTApp.LoginApp getLoginApp() { return new LoginApp(); }
    public static class LoginApp {
        public boolean isWebSignedOn() { return false; }
    }
}
