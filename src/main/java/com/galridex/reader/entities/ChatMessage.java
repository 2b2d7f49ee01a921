package com.galridex.reader.entities;

import java.util.Date;

/**
 * A message of a live class's chat, as the chat's document store holds it: the text, the
 * sender's name and id, whether the sender is an admin, and when it was sent.
 */
public class ChatMessage {
    private String id;
    private String txt;
    private String uname;
    private String uid;
    private boolean isadmin;
    private Date date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTxt() {
        return txt;
    }

    public String getUname() {
        return uname;
    }

    public String getUid() {
        return uid;
    }

    public boolean isIsadmin() {
        return isadmin;
    }

    @Override
    public String toString() {
        return id + ":" + uid + ":" + uname + ":" + txt + ":" + isadmin + ":" + date;
    }
}
