// Stand-in for the meeting engine's status messages (native, not available): a conference status
// change, its kind and value.
package us.zoom.proguard;

public class ConfStatusMsg {
    private final int statusType;
    private final long value;

    public ConfStatusMsg(int statusType, long value) {
        this.statusType = statusType;
        this.value = value;
    }

    public int getStatusType() { return statusType; }
    public long getValue() { return value; }
}
