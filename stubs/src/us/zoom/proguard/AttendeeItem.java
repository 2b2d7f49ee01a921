// Stand-in for the meeting module's participant list (not available): a webinar attendee's row.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class AttendeeItem extends ListItem {
    private final boolean raisedHand;

    public AttendeeItem(CmmUser user) {
        super(user);
        raisedHand = user.getRaiseHandState();
    }

    public long getUserId() { return id; }
    public boolean isGuest() { return false; }
    public boolean isRaisedHand() { return raisedHand; }
    public String getRaiseHandReaction() { return null; }
    public boolean isAttentionTrackOff() { return false; }
    /** 2 for a user with no audio line. */
    public long getEntityType() { return 0; }
    public boolean isAudioOn() { return false; }
}
