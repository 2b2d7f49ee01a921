package app.community.util

import app.chat.model.ChannelModel
import app.network.ApiError

sealed class ChannelState {
    object ChannelIdle : ChannelState()

    /**
     * channelModel is a var, so equality and hashCode follow its current value.
     */
    data class Success(var channelModel: ChannelModel) : ChannelState()

    data class Error(val error: ApiError) : ChannelState()
}
