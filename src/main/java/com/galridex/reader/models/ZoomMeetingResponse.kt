package com.galridex.reader.models

/** How to join a session's meeting (livesession/{id}/join). */
class ZoomMeetingResponse {
    var url: String? = null
    var meetingId: String? = null
    var meetingPassword: String? = null
    var sdkkey: String? = null
    var sdksecret: String? = null
}
