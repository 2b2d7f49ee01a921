// Stand-in for the meeting engine (native, not available): ContactsSearchMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ContactsSearchMgr {
    public ContactsSearchMgr(long a0) {}
    public void setListener(Object a0) { }
}
