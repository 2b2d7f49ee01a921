// Stand-in for the meeting engine (native, not available): ConfPendingTaskManager, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ConfPendingTaskManager {
    private static final ConfPendingTaskManager INSTANCE = new ConfPendingTaskManager();
    public static ConfPendingTaskManager getInstance() { return INSTANCE; }
    public int getPendingTaskIndex() { return 0; }
    public Object runPendingTask() { return null; }
}
