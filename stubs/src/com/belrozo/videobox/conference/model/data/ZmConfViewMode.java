// Stand-in for the meeting engine's constants (native, not available): the ZmConfViewMode values the meeting UI names.
package com.belrozo.videobox.conference.model.data;

public enum ZmConfViewMode {
    CALL_CONNECTING_VIEW, CONF_VIEW, PRESENT_ROOM_LAYER, SILENT_VIEW, VERIFYING_MEETING_VIEW, WAITING_JOIN_VIEW;
}
