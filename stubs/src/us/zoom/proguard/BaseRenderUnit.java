// Stand-in for the meeting engine (native, not available): BaseRenderUnit, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.graphics.Bitmap;

public class BaseRenderUnit<T> {
    public static final int PIC_WATER_MARK_NEW = 1;
    public boolean mIsDestroyed;
    public BaseRenderUnit(int a0) {}
    public void removeUser() { }
    public void setUser(int a0, long a1) { }
    public boolean isValidUser() { return false; }
    public T getSessionMgr() { return null; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public boolean removePic(T a0, long a1, Object a2) { return false; }
    public long addPic(T a0, long a1, Object a2, Bitmap a3, int a4, int a5, int a6, int a7, int a8, int a9) { return 0; }
    public boolean movePic2(T a0, long a1, Object a2, int a3, int a4, int a5, int a6) { return false; }
}
