// Stand-in for the meeting module's participant list (not available): a waiting-room user's row,
// and the actions of its long-press menu.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class WaitingUserItem extends ListItem {
    public WaitingUserItem(CmmUser user) { super(user); }

    public String getLeftCountKey() { return guid; }
    public String getUniqueUserId() { return guid; }
    public String getAvatarPath() { return null; }

    public static class MenuItem {
        private final String label;
        private final int action;

        public MenuItem(String label, int action) {
            this.label = label;
            this.action = action;
        }

        public int getAction() { return action; }

        @Override
        public String toString() { return label; }
    }
}
