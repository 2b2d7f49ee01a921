// Stand-in for the meeting engine (native, not available): EmbeddedFileIntegrationMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp.mm;

import com.belrozo.videobox.ptapp.PTAppProtos;

public class EmbeddedFileIntegrationMgr {
    public EmbeddedFileIntegrationMgr(long a0) {}
    public void registerUICallback(Object a0) { }
    public int currentFileStorageType() { return 0; }
    public String getFileStorageSupportedTypes() { return null; }
    public String getRootNodeInfo(String a0) { return null; }
    public PTAppProtos.FileStorageRootNodeInfo getRootNodeInfoFromCache(String a0) { return null; }
    public String getShareInfo(PTAppProtos.FileStorageGetShareInfoParam a0) { return null; }
    public String getCorrectLink(String a0) { return a0; }
    public String deleteFile(PTAppProtos.FileStorageDeleteFileParam a0) { return null; }
}
