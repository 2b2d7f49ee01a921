package app.community.util

import app.chat.model.ChannelsResponse
import app.community.error.ApiError

/** The current user's community groups: Failure while they load, then Loaded or Failed. */
sealed class ChannelsResult {
    object Failure : ChannelsResult()

    data class Loaded(val response: ChannelsResponse?) : ChannelsResult()

    data class Failed(val error: ApiError) : ChannelsResult()
}
