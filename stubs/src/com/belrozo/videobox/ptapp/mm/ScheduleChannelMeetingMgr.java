// Stand-in for the meeting engine's channel meetings (native, not available): who has joined each
// meeting scheduled in a channel, kept in memory; joining one joins the meeting held by the
// conference stand-in.
package com.belrozo.videobox.ptapp.mm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zoom.proguard.ConfController;
import us.zoom.proguard.MessengerHelper;

public class ScheduleChannelMeetingMgr {
    private final Map<Long, List<String>> attendees = new HashMap<>();

    public ScheduleChannelMeetingMgr(long a0) {}

    /** Someone (by jid) has joined the meeting. */
    public synchronized void addAttendee(long meetingNumber, String jid) {
        List<String> joined = attendees.computeIfAbsent(meetingNumber, n -> new ArrayList<>());
        if (!joined.contains(jid)) joined.add(jid);
    }

    /** The jids of those who have joined the meeting and whose jid contains the filter. */
    public synchronized List<String> searchMeetingAttendees(String filter, long meetingNumber) {
        List<String> found = new ArrayList<>();
        for (String jid : attendees.getOrDefault(meetingNumber, new ArrayList<>())) if (jid.contains(filter)) found.add(jid);
        return found;
    }

    public boolean joinMeeting(String messageId, long meetingNumber, String password) {
        String myJid = MessengerHelper.getZoomMessenger().getMyself().getJid();
        if (!ConfController.getInstance().joinMeeting(String.valueOf(meetingNumber), password, myJid)) return false;
        addAttendee(meetingNumber, myJid);
        return true;
    }
}
