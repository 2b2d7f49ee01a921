package app.chat.model

import com.google.gson.annotations.SerializedName
import socket.SocketEvent

/** A channel created, deleted or updated, from the socket; event says which. */
data class ChannelEvent(
    @SerializedName("groupId") var groupId: String? = null,
    @SerializedName("channel") var channel: ChannelModel? = null,
    @SerializedName("entity") var entity: ChannelGroup? = null,
    var event: SocketEvent? = null,
)
