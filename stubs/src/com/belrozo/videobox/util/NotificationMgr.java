// Stand-in for the meeting engine (native, not available): NotificationMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.util;

public class NotificationMgr {
    public static void updateConfNotification() { }
}
