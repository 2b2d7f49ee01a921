// Stand-in for the meeting module's toast helper (not available): shows a text as a toast.
package us.zoom.proguard;

public class ToastUtils {
    public static void showToast(String text, int duration) { ZmToastUtils.show(text, duration); }
}
