// Stand-in for the meeting module's list rows (not available): one row of a list (a user of the
// meeting as the participant list shows them, or an attachment of a message being written).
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

    /** The kind of row, which picks its view type. */
    public Class<?> itemClass() { return getClass(); }
}
