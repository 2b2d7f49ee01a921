// Stand-in for the meeting engine (native, not available): ToastUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ToastUtils {
    public static void showToast(String a0, int a1) { }
}
