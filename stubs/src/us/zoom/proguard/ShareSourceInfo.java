// Stand-in for the meeting engine's screen sharing (native, not available): a screen being shared,
// by the user of a conference instance.
package us.zoom.proguard;

public class ShareSourceInfo {
    private final int instType;
    private final long userId;

    public ShareSourceInfo(int instType, long userId) {
        this.instType = instType;
        this.userId = userId;
    }

    public int getInstType() { return instType; }
    public long getUserId() { return userId; }
}
