// Stand-in for the meeting engine (native, not available): PermissionUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.graphics.Bitmap;
import com.belrozo.videobox.confapp.SignInterpretationMgr;

public class PermissionUtils {
    public static boolean canRename() { return false; }
    public static boolean hasPermission(int a0) { return false; }
    public static boolean isPresentToRoom() { return false; }
    public static boolean canRaiseHand() { return false; }
    public static boolean isHandRaised() { return false; }
    public static boolean canShowTip() { return false; }
    public static boolean canResumeRecord() { return false; }
    public static boolean canPauseRecord() { return false; }
    public static boolean isBookmarkSupported() { return false; }
    public static void updateSignInterpreterTalk(boolean a0, Object a1) { }
    public static boolean hasSignInterpretation(SignInterpretationMgr a0) { return false; }
    public static Bitmap createWaterMarkBitmap(int a0, int a1, int a2, float a3) { return null; }
}
