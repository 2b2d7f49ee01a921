/*
 * Holds the outcome of loading the channel list: idle, the ChannelList on success, or the ApiError
 * on failure.
 */
package app.community.util

import app.chat.model.ChannelList
import app.community.error.ApiError

sealed class ChannelMainState {
    object ChannelMainIdle : ChannelMainState()

    data class ChannelMainSuccess(val channelMainResponse: ChannelList) : ChannelMainState()

    data class ChannelMainError(val error: ApiError) : ChannelMainState()
}
