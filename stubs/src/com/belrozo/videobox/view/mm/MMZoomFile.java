// Stand-in for the meeting engine (native, not available): MMZoomFile, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZoomFile;

public class MMZoomFile {
    public int getFileType() { return 0; }
    public String getFileName() { return null; }
    public String getAttachmentPreviewPath() { return null; }
    public static MMZoomFile initWithZoomFile(ZoomFile a0, MMFileContentMgr a1) { return new MMZoomFile(); }
    public String getLocalPath() { return null; }
    public boolean isImage() { return false; }
    public long getFileIndex() { return 0; }
}
