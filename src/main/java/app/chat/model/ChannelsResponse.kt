package app.chat.model

import com.google.gson.annotations.SerializedName

/** The current user's community groups with their channels. */
data class ChannelsResponse(@SerializedName("groups") var groups: ArrayList<ChannelGroup>? = null)
