// Stand-in for the meeting engine's app (native, not available): whether chat is signed on to the
// web (as the host's main service records it), and the identities that hold the user's encrypted
// data, kept in memory; the engine adds them.
package com.belrozo.videobox.ptapp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import us.zoom.module.api.IMainService;
import us.zoom.proguard.EncryptDataIdentityItem;
import us.zoom.proguard.ZmServiceLocator;

public class ZmPTApp {
    private static final ZmPTApp INSTANCE = new ZmPTApp();
    private final List<EncryptDataIdentityItem> encryptDataIdentities = new CopyOnWriteArrayList<>();

    public static ZmPTApp getInstance() { return INSTANCE; }
    public ZmPTApp.LoginApp getLoginApp() { return new LoginApp(); }
    public List<EncryptDataIdentityItem> getEncryptDataIdentities() { return encryptDataIdentities; }
    public static class LoginApp {
        public boolean isWebSignedOn() { return ZmServiceLocator.getInstance().getService(IMainService.class).isWebSignedOn(); }
    }
}
