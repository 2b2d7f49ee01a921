// Stand-in for the meeting engine (native, not available): ZmVideoSessionBase, with only the members the meeting UI calls.
package us.zoom.proguard;

public abstract class ZmVideoSessionBase {
    protected abstract long createRendererInfoImpl(int a0, boolean a1, boolean a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10);
    protected abstract boolean destroyRendererInfoImpl(int a0, long a1);
    protected abstract boolean setAspectModeImpl(int a0, long a1, int a2);
    protected abstract boolean updateRendererInfoImpl(int a0, long a1, int a2, int a3, int a4, int a5, int a6, int a7);
    protected abstract boolean removePicImpl(int a0, long a1, int a2, int a3);
    protected abstract long addPicImpl(int a0, long a1, int a2, int[] a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10, int a11, int a12, boolean a13);
    protected abstract boolean movePicImpl(int a0, long a1, int a2, int a3, int a4, int a5, int a6);
    protected abstract boolean insertUnderImpl(int a0, long a1, int a2);
    protected abstract boolean prepareRendererImpl(int a0, long a1);
    protected abstract boolean destroyRendererImpl(int a0, long a1);
    protected abstract void setRendererBackgroudColorImpl(int a0, long a1, int a2);
    protected abstract void clearRendererImpl(int a0, long a1);
    protected abstract void glViewSizeChangedImpl(int a0, long a1, int a2, int a3);
    protected abstract boolean bringToTopImpl(int a0, long a1);
    public boolean stopSubscribe(ZmVideoSessionInfo a0) { return false; }
}
