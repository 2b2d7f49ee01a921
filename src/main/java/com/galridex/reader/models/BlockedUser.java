package com.galridex.reader.models;

import java.io.Serializable;

/**
 * A user whom the signed-in user has blocked, as the blocked-accounts list shows it.
 */
public class BlockedUser implements Serializable {

    private String userId;
    private String name;

    public BlockedUser(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
