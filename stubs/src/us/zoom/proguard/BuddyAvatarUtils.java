// Stand-in for the meeting engine (native, not available): BuddyAvatarUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.view.AvatarView;

public class BuddyAvatarUtils {
    public static AvatarView.AvatarParams createAvatarParams(ZmBuddyMetaInfo a0) { return null; }
}
