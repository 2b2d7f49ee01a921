// Stand-in for the meeting engine (native, not available): PermissionUtils, with only the members the meeting UI calls.
// The host and co-hosts manage participants (permission 1, renaming); a participant who is not the
// host may raise a hand; tips show to whoever is in the meeting.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

import android.graphics.Bitmap;
import com.belrozo.videobox.confapp.SignInterpretationMgr;

public class PermissionUtils {
    public static boolean canRename() { return hasPermission(1); }
    public static boolean hasPermission(int permission) {
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        return permission == 1 && myself != null && myself.isHostCoHost();
    }
    public static boolean isPresentToRoom() { return false; }
    public static boolean canRaiseHand() {
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        return myself != null && !myself.isHost();
    }
    public static boolean isHandRaised() { return false; }
    public static boolean canShowTip() { return ConfController.getInstance().getConfInst().getMyself() != null; }
    public static boolean canResumeRecord() { return false; }
    public static boolean canPauseRecord() { return false; }
    public static boolean isBookmarkSupported() { return false; }
    public static void updateSignInterpreterTalk(boolean a0, Object a1) { }
    public static boolean hasSignInterpretation(SignInterpretationMgr a0) { return false; }
    public static Bitmap createWaterMarkBitmap(int a0, int a1, int a2, float a3) { return null; }
}
