// Stand-in for the meeting engine (native, not available): MMZoomFile, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

public class MMZoomFile {
    public int getFileType() { return 0; }
    public Object getFileIndex() { return null; }
    public String getFileName() { return null; }
    public String getAttachmentPreviewPath() { return null; }
}
