/*
 * Loading one channel ends idle, success or error; ChannelSuccess holds its ChannelModel in a var,
 * so it can be swapped.
 */
package app.community.util

import app.chat.model.ChannelModel
import app.community.error.ApiError

sealed class ChannelState {
    object ChannelIdle : ChannelState()

    data class ChannelSuccess(var channelModel: ChannelModel) : ChannelState()

    data class ChannelError(val error: ApiError) : ChannelState()
}
