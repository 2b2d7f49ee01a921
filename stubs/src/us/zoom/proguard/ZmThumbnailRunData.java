// Stand-in for the meeting module's thumbnail (not available): which user's video or share the main
// thumbnail should show, and for which scene.
package us.zoom.proguard;

import com.belrozo.videobox.conference.context.uisession.ZmMainThumbnailSession;

public class ZmThumbnailRunData {
    private final ZmAbsVideoScene scene;
    private final ZmMainThumbnailSession.Type type;
    private final int confInstType;
    private final long userId;

    public ZmThumbnailRunData(ZmAbsVideoScene scene, ZmMainThumbnailSession.Type type, int confInstType, long userId) {
        this.scene = scene;
        this.type = type;
        this.confInstType = confInstType;
        this.userId = userId;
    }

    public ZmAbsVideoScene getScene() { return scene; }
    public ZmMainThumbnailSession.Type getType() { return type; }
    public int getConfInstType() { return confInstType; }
    public long getUserId() { return userId; }
}
