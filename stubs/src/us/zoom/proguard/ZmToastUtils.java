// Stand-in for the meeting module's toast helpers (not available): shows a text, or a string
// resource, as a toast on the app's context.
package us.zoom.proguard;

import android.content.Context;
import android.widget.Toast;

import us.zoom.libtools.ZmBaseApplication;

public class ZmToastUtils {
    public static Object show(String text, int duration) {
        Context context = ZmBaseApplication.getAppContext();
        if (context == null) return null;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }
    public static Object showWithGravity(String a0, int a1, int a2, int a3, Object a4) { return null; }
    public static void showText(String text, int duration) { show(text, duration); }
    public static void showRes(int resId, int duration) {
        Context context = ZmBaseApplication.getAppContext();
        if (context != null) show(context.getString(resId), duration);
    }
}
