// Stand-in for the meeting engine's link preview (native, not available): the previewed link.
package us.zoom.proguard;

public class LinkPreviewData {
    private final String path;

    public LinkPreviewData(String path) { this.path = path; }

    public String getPath() { return path; }
}
