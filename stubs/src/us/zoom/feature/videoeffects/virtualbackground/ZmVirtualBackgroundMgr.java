// Stand-in for the meeting engine's virtual backgrounds (native, not available): the backgrounds
// to pick from (none, blur, and the user's own images, which the engine adds), the one picked, and
// what each video render unit shows, kept in memory.
package us.zoom.feature.videoeffects.virtualbackground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZmVirtualBackgroundMgr {
    private static final ZmVirtualBackgroundMgr INSTANCE = new ZmVirtualBackgroundMgr();
    private static final int BUILT_IN = 2;
    private final List<String> items = new ArrayList<>();
    private final Map<Long, String> applied = new HashMap<>();
    private int selected;
    private boolean intercepting;

    public static ZmVirtualBackgroundMgr getInstance() { return INSTANCE; }

    public synchronized void init() {
        if (items.isEmpty()) {
            items.add("None");
            items.add("Blur");
        }
    }
    public void reloadData() { init(); }

    public synchronized void addCustomImage(String path) {
        init();
        items.add(path);
    }
    public synchronized boolean isCustom(int index) { return index >= BUILT_IN && index < items.size(); }
    public synchronized void removeCustomImage(int index) {
        if (!isCustom(index)) return;
        items.remove(index);
        if (selected == index) selected = 0; else if (selected > index) selected--;
    }
    public synchronized List<String> getItemNames() { return new ArrayList<>(items); }
    public synchronized int getSelectedIndex() { return selected; }
    public synchronized void select(int index) { if (index >= 0 && index < items.size()) selected = index; }

    private String picked() { return selected == 0 || items.isEmpty() ? null : items.get(selected); }

    public synchronized void applyVBOnRenderWithDefault(long unit, String defaultName) {
        String picked = picked();
        applied.put(unit, picked == null ? defaultName : picked);
    }
    public synchronized void applyVBOnRender(long unit) { applied.put(unit, picked()); }
    public synchronized void applySpecificVBOnRender(long unit, String name) { applied.put(unit, name); }
    public synchronized void disableVBOnRender(long unit) { applied.remove(unit); }
    /** The background the render unit shows, or null for none. */
    public synchronized String getAppliedVB(long unit) { return applied.get(unit); }
    public void interceptVB(boolean intercept) { intercepting = intercept; }
}
