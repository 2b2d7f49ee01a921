// Stand-in for the meeting engine's video filters (native, not available): the filters to pick
// from, the one picked, and what each video render unit shows, kept in memory.
package us.zoom.feature.videoeffects.videofilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZmVideoFilterMgr {
    private static final ZmVideoFilterMgr INSTANCE = new ZmVideoFilterMgr();
    private static final List<String> FILTERS = Arrays.asList("None", "Warm", "Cool", "Mono");
    private final Map<Long, String> applied = new HashMap<>();
    private int selected;

    public static ZmVideoFilterMgr getInstance() { return INSTANCE; }

    public List<String> getItemNames() { return new ArrayList<>(FILTERS); }
    public synchronized int getSelectedIndex() { return selected; }
    public synchronized void select(int index) { if (index >= 0 && index < FILTERS.size()) selected = index; }

    public synchronized void applyFilterOnRender(long unit) { applied.put(unit, selected == 0 ? null : FILTERS.get(selected)); }
    /** The filter the render unit shows, or null for none. */
    public synchronized String getAppliedFilter(long unit) { return applied.get(unit); }
    public void init() { }
    public void reloadData() { }
}
