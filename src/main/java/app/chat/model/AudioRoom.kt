/*
 * Gson model of an audio room: its title, session identifier, token and the Mention who created
 * it. Each field is nullable and defaults to null when its key is absent.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class AudioRoom(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("roomSessionUuid")
    val roomSessionUuid: String? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("createdBy")
    val createdBy: Mention? = null
) {
    override fun toString(): String {
        return "AudioRoom(title=$title, roomSessionUuid=$roomSessionUuid, token=$token, createdBy=$createdBy)"
    }
}
