package com.galridex.reader.models;

import java.util.ArrayList;

/**
 * The users whom the signed-in user has blocked.
 */
public class BlockedUsersList extends ArrayList<BlockedUser> {
}
