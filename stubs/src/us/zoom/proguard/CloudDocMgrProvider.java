// Stand-in for the meeting engine (native, not available): CloudDocMgrProvider, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmCloudDocumentMgr;

public class CloudDocMgrProvider {
    public static CmmCloudDocumentMgr getCloudDocumentMgr() { return null; }
}
