package app.chat.model

import com.google.gson.annotations.SerializedName

/** One member's emoji reaction on a message. */
data class Reaction(
    @SerializedName("uuid") var uuid: String? = null,
    @SerializedName("emojiName") var emojiName: String? = null,
    @SerializedName("unicode") var unicode: String? = null,
    @SerializedName("messageUuid") var messageUuid: String? = null,
    @SerializedName("channelUuid") var channelUuid: String? = null,
    @SerializedName("user") var user: Mention? = null,
    var isAdded: Boolean = true,
    /** The "All" tab's rows: one per emoji ("name^^^code") with the names of who used it. */
    var groupKey: String? = null,
    var names: String? = null,
) : JsonParcelable() {
    val reactionId get() = uuid
    val shortCode get() = emojiName
    val emoji get() = emojiName
    val emojiCode get() = unicode

    companion object {
        @JvmField val CREATOR = JsonCreator(Reaction::class.java)
    }
}
