// Stand-in for the meeting engine (native, not available): CloudAnnoController, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentActivity;
import com.belrozo.annotate.AnnoViewMgr;
import com.belrozo.annotate.ZmAnnoListener;
import us.zoom.libtools.lifecycle.viewmodel.ZmBaseViewModel;

public class CloudAnnoController {
    public static int getLastError() { return 0; }
    public static boolean isRetryable() { return false; }
    public static String getLastDocId() { return null; }
    public static String getDocId() { return null; }
    public static void clearDoc() { }
    public static void cancelDoc() { }
    public static void openDoc(boolean a0) { }
    public static boolean needsVideoCheck() { return false; }
    public static void onAnnoStarted() { }
    public static void onInitFailed() { }
    public static void onDetachedCleanup() { }
    public static void closeAnno(FragmentActivity a0) { }
    public static void reopenDoc(String a0, int a1, boolean a2, Object a3) { }
    public static void openDocById(String a0, int a1, boolean a2, Object a3) { }
    public static boolean initAnno(AnnoViewMgr a0, ZmBaseViewModel a1, ZmAnnoListener a2, int a3, int a4, Object a5, Object a6) { return false; }
}
