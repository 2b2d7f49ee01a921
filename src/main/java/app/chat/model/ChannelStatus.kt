package app.chat.model

import com.google.gson.annotations.SerializedName

/** Message suggestions for a channel. */
data class ChannelStatus(@SerializedName("suggestions") var suggestions: List<String>? = null)
