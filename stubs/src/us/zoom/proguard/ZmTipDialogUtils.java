// Stand-in for the meeting engine (native, not available): ZmTipDialogUtils, with only the members the meeting UI calls.
// A tip is shown as a long toast.
package us.zoom.proguard;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import us.zoom.libtools.ZmBaseApplication;

public class ZmTipDialogUtils {
    public static void show(FragmentManager fm, ZmTipMessage tip) {
        Context context = ZmBaseApplication.getAppContext();
        if (context != null && tip != null) Toast.makeText(context, tip.getMessage(), Toast.LENGTH_LONG).show();
    }
}
