package app.chat.model

import com.google.gson.annotations.SerializedName

/** One page of a channel's messages or of a thread's replies. */
data class ChannelMessages(
    @SerializedName("messages") var messages: ArrayList<Message2>? = null,
    @SerializedName("totalCount") var totalCount: Int? = null,
    @SerializedName("parentMessage") var parentMessage: Message2? = null,
    @SerializedName("message") var message: Message2? = null,
    @SerializedName("channel") var channel: ChannelModel? = null,
)
