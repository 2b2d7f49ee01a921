package socket

/**
 * The community socket's events: value is the name on the wire (the backend stand-in uses the same
 * names); CONNECTED and DISCONNECTED are only posted on the app's event bus.
 */
enum class SocketEvent(val value: String) {
    CONNECTED("connected"),
    DISCONNECTED("disconnected"),
    JOIN_CHANNEL("join_channel"),
    CHANNEL_JOINED("channel_joined"),
    EVENT_STATUS("event_status"),
    SEND_MESSAGE("send_message"),
    MESSAGE_SENT("message_sent"),
    SEND_REACTION("send_reaction"),
    REACTION_SENT("reaction_sent"),
    DELETE_REACTION("delete_reaction"),
    REACTION_DELETED("reaction_deleted"),
    REPLIES_TOGGLED("replies_toggled"),
    LINKS_PREVIEW_UPDATED("links_preview_updated"),
    AUDIO_ROOM_ENDED("audio_room_ended"),
    ENTITY_ACTIVITIES_STATUS("entity_activities_status"),
    CHANNEL_CREATED("channel_created"),
    CHANNEL_DELETED("channel_deleted"),
    CHANNEL_UPDATED("channel_updated"),
    ENTITY_UPDATED("entity_updated"),
}
