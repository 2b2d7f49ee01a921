package app.chat.model

import com.google.gson.annotations.SerializedName

/** A chat message (in a page of messages or replies, and on the socket as MESSAGE_SENT). */
data class Message2(
    @SerializedName("uuid") var uuid: String? = null,
    @SerializedName("text") var text: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("createdAt") var createdAt: String? = null,
    @SerializedName("user") var user: Mention? = null,
    @SerializedName("channel") var channel: ChannelModel? = null,
    @SerializedName("parentUuid") var parentUuid: String? = null,
    @SerializedName("reactions") var reactions: ArrayList<Reaction>? = null,
    @SerializedName("replyCount") var replyCount: Int? = null,
    @SerializedName("isReplyEnabled") var isReplyEnabled: Boolean? = null,
    @SerializedName("threadEnabled") var threadEnabled: Boolean? = null,
    @SerializedName("mentions") var mentions: ArrayList<Mention>? = null,
    @SerializedName("metadata") var metadata: MessageMetadata? = null,
    @SerializedName("latestReplyUser") var latestReplyUser: Mention? = null,
    @SerializedName("isDeleted") var isDeleted: Boolean? = null,
    var isBlocked: Boolean = false,
    var isLoader: Boolean = false,
    var isPending: Boolean = false,
    var isHighlighted: Boolean = false,
    var showAllReactions: Boolean = false,
) : JsonParcelable() {
    val id get() = uuid
    val sender get() = user
    /** The message's own uuid: the report sheet reports it and names it in its analytics. */
    val userUuid get() = uuid
    val mention get() = user

    companion object {
        @JvmField val CREATOR = JsonCreator(Message2::class.java)
    }
}
