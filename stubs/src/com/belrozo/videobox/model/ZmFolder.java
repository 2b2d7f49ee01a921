// Stand-in for the meeting module's folder of a channel's outside file storage (not available):
// the folder's node id and name; withoutRoot when the channel has no root folder to start from.
package com.belrozo.videobox.model;

public class ZmFolder {
    public final String nodeId;
    public final String name;
    public final boolean withoutRoot;

    public ZmFolder(String nodeId) { this(nodeId, null, false); }
    public ZmFolder(String nodeId, String name, boolean withoutRoot) {
        this.nodeId = nodeId;
        this.name = name;
        this.withoutRoot = withoutRoot;
    }
}
