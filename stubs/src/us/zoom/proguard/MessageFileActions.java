// Stand-in for the meeting engine (native, not available): MessageFileActions, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;
import com.belrozo.videobox.view.mm.MMMessageItem;

public class MessageFileActions {
    public static String getWebFileId(MMMessageItem a0, long a1) { return null; }
    public static void saveFile(Fragment a0, MMMessageItem a1, long a2) { }
    public static void shareFile(Fragment a0, MMMessageItem a1, int a2) { }
    public static void openFileWithOtherApp(Activity a0, MMMessageItem a1, int a2) { }
    public static void deleteFile(Activity a0, MMMessageItem a1, int a2) { }
    public static void openWithOtherApp(Activity a0, MMMessageItem a1) { }
    public static void openIntegrationFile(MMMessageItem a0, Context a1) { }
}
