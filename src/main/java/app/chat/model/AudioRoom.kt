package app.chat.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * createdBy reuses Mention to describe whoever started the room session.
 */
data class AudioRoom(
    @c_2("title")
    val title: String? = null,
    @c_2("roomSessionUuid")
    val roomSessionUuid: String? = null,
    @c_2("token")
    val token: String? = null,
    @c_2("createdBy")
    val createdBy: Mention? = null
) {
    override fun toString(): String {
        return "AudioRoom(title=$title, roomSessionUuid=$roomSessionUuid, token=$token, createdBy=$createdBy)"
    }
}
