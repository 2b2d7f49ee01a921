// Stand-in for the meeting engine (native, not available): FileOpenHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.Fragment;
import com.belrozo.videobox.view.mm.MMMessageItem;
import java.io.File;
import us.zoom.uicommon.activity.ZMActivity;

public class FileOpenHelper {
    public static boolean checkE2EFileOpenable(ZMActivity a0, MMMessageItem a1) { return false; }
    public static boolean checkFileOpenable(ZMActivity a0, MMMessageItem a1) { return false; }
    public static void openFile(String a0) { }
    public static void saveImageFile(Fragment a0, File a1) { }
    public static boolean isMessageDeletable(String a0) { return false; }
}
