// Stand-in for the meeting engine's participant list (native, not available): the users of a
// conference instance, in the order they joined.
package com.belrozo.videobox.confapp;

import java.util.ArrayList;
import java.util.List;

public class CmmUserList {
    private final List<CmmUser> users = new ArrayList<>();

    public synchronized void addUser(CmmUser user) { users.add(user); }

    public synchronized boolean removeUser(long nodeId) {
        return users.removeIf(u -> u.getNodeId() == nodeId);
    }

    public synchronized List<CmmUser> getUsers() { return new ArrayList<>(users); }

    public synchronized int getUserCount() { return users.size(); }

    public synchronized CmmUser getUserById(long nodeId) {
        for (CmmUser user : users) {
            if (user.getNodeId() == nodeId) return user;
        }
        return null;
    }

    public synchronized CmmUser getUserByUniqueUserId(String uniqueId) {
        for (CmmUser user : users) {
            if (uniqueId != null && uniqueId.equals(user.getUserGUID())) return user;
        }
        return null;
    }
}
