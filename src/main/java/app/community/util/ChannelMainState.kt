package app.community.util

import app.chat.model.ChannelList
import app.network.ApiError

/**
 * Sealed, so a when over it is exhaustive with these three cases.
 */
sealed class ChannelMainState {
    object ChannelMainIdle : ChannelMainState()

    data class Success(val channelMainResponse: ChannelList) : ChannelMainState()

    data class Error(val error: ApiError) : ChannelMainState()
}
