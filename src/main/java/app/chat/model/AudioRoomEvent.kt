package app.chat.model

import com.google.gson.annotations.SerializedName

/** A room or message event from the socket (AUDIO_ROOM_ENDED, deletions). */
data class AudioRoomEvent(
    @SerializedName("channelUuid") var channelUuid: String? = null,
    @SerializedName("roomSessionUuid") var roomSessionUuid: String? = null,
    @SerializedName("messageUuid") var messageUuid: String? = null,
    @SerializedName("isHardDelete") var isHardDelete: Boolean = false,
    var isEnded: Boolean = false,
)
