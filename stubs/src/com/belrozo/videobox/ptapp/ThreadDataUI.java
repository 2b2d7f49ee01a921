// Stand-in for the meeting engine (native, not available): ThreadDataUI, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ThreadDataUI {
    private static final ThreadDataUI INSTANCE = new ThreadDataUI();
    public static ThreadDataUI getInstance() { return INSTANCE; }
    public Object removeListener(ThreadDataUI.SimpleThreadDataUIListener a0) { return null; }
    public Object addListener(ThreadDataUI.SimpleThreadDataUIListener a0) { return null; }
    public static class SimpleThreadDataUIListener {
        public void OnGetThreadData(IMProtos.ThreadDataResult a0) { }
    }
}
