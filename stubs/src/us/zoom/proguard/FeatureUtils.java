// Stand-in for the meeting engine (native, not available): FeatureUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;
import com.belrozo.videobox.conference.model.data.ShareOptionType;
import com.belrozo.videobox.share.model.ShareContentViewType;

public class FeatureUtils {
    public static boolean isAttentionTrackSupported() { return false; }
    public static ShareContentViewType getShareContentViewType() { return null; }
    public static boolean isScreenShareSupported(Context a0) { return false; }
    public static boolean isSourceShareable(Object a0, Object a1, boolean a2) { return false; }
    public static boolean isShareOptionSupported(ShareOptionType a0) { return false; }
}
