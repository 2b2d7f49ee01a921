// Stand-in for the meeting engine (native, not available): ZmToastUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmToastUtils {
    public static Object show(String a0, int a1) { return null; }
    public static Object showWithGravity(String a0, int a1, int a2, int a3, Object a4) { return null; }
    public static void showText(String a0, int a1) { }
    public static void showRes(int a0, int a1) { }
}
