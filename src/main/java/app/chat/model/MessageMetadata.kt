package app.chat.model

import com.google.gson.annotations.SerializedName

/** The files, links and channel facts that travel with a message. */
data class MessageMetadata(
    @SerializedName("files") var files: ArrayList<Asset>? = null,
    @SerializedName("links") var links: ArrayList<LinkPreview>? = null,
    @SerializedName("channelInfo") var channelInfo: ChannelModel? = null,
)
