// Stand-in for the meeting engine (native, not available): EmbeddedFileIntegrationMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

public class EmbeddedFileIntegrationMgr {
    public EmbeddedFileIntegrationMgr(long a0) {}
    public void registerUICallback(Object a0) { }
}
