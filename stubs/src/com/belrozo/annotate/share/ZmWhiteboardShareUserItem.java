// Stand-in for the meeting module's whiteboard sharing list (not available): one user of a shared
// whiteboard as the share list shows it.
package com.belrozo.annotate.share;

import com.belrozo.annotate.protos.AnnotationProtos;

import java.util.ArrayList;
import java.util.List;

public class ZmWhiteboardShareUserItem {
    private final String userId;
    private final int userIndex;
    private int role;

    public ZmWhiteboardShareUserItem(AnnotationProtos.AnnoUserInfo info) {
        userId = info.getId();
        userIndex = info.getIndex();
        role = info.getRole();
    }

    public static List<ZmWhiteboardShareUserItem> convertList(List<AnnotationProtos.AnnoUserInfo> list) {
        List<ZmWhiteboardShareUserItem> out = new ArrayList<>();
        if (list != null) {
            for (AnnotationProtos.AnnoUserInfo info : list) {
                if (info != null) out.add(new ZmWhiteboardShareUserItem(info));
            }
        }
        return out;
    }

    /** Takes over other's role; the user stays the same. */
    public void updateInfo(ZmWhiteboardShareUserItem other) {
        role = other.role;
    }

    public String getUserId() { return userId; }

    /** The same user (by id), whatever their role now. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ZmWhiteboardShareUserItem && java.util.Objects.equals(userId, ((ZmWhiteboardShareUserItem) other).userId);
    }

    @Override
    public int hashCode() { return java.util.Objects.hashCode(userId); }
    public int getUserIndex() { return userIndex; }
    public int getRole() { return role; }
}
