// Stand-in for the meeting engine's messenger event hub (native, not available): passes the
// messenger's group events to the listeners.
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.GroupAction;

import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomMessengerUIListenerMgr {
    private static final ZoomMessengerUIListenerMgr INSTANCE = new ZoomMessengerUIListenerMgr();
    private final CopyOnWriteArrayList<IZoomMessengerUIListener> listeners = new CopyOnWriteArrayList<>();

    public static ZoomMessengerUIListenerMgr getInstance() { return INSTANCE; }
    public void addListener(IZoomMessengerUIListener listener) { listeners.addIfAbsent(listener); }
    public void removeListener(IZoomMessengerUIListener listener) { listeners.remove(listener); }

    public void onGroupAction(int result, GroupAction action, String operator) {
        for (IZoomMessengerUIListener listener : listeners) listener.onGroupAction(result, action, operator);
    }
}
