// Stand-in for the meeting engine (native, not available): ABContactsHelper, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class ABContactsHelper {
    public ABContactsHelper(long a0) {}
    public String getVerifiedPhoneNumber() { return null; }
}
