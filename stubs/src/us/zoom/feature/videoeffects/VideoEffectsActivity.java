// Stand-in for the meeting engine (native, not available): VideoEffectsActivity, with only the members the meeting UI calls.
package us.zoom.feature.videoeffects;

import android.content.Context;
import java.util.ArrayList;
import us.zoom.feature.video.views.ZmPreviewVideoView;
import us.zoom.uicommon.activity.ZMActivity;

public class VideoEffectsActivity extends ZMActivity {
    public ZmPreviewVideoView getPreviewVideoView() { return null; }
    public static void show(Context a0, ArrayList<VideoEffectsActivity.Tab> a1) { }
    public static enum Tab {
        Avatars, Backgrounds, Effects, Filters;
    }
}
