package app.chat.model

import com.google.gson.annotations.SerializedName

/** The channels of one community. */
data class ChannelList(@SerializedName("channels") var channels: ArrayList<ChannelModel>? = null)
