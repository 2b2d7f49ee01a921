// Stand-in for the meeting module's participant list (not available): one row, a user of the
// meeting as the list shows them.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class ListItem {
    protected long id;
    protected String guid;
    protected String name;

    public ListItem() {
    }

    public ListItem(CmmUser user) {
        id = user.getNodeId();
        guid = user.getUserGUID();
        name = user.getScreenName();
    }

    public long getId() { return id; }
    public String getGuid() { return guid; }
    public String getName() { return name; }
}
