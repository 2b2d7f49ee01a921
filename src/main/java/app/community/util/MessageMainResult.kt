/*
 * The same three-way outcome for channel messages; data returns the same object as
 * messageMainResponse, and the error stays private.
 */
package app.community.util

import app.chat.model.ChannelMessages
import app.community.error.ApiError

sealed class MessageMainResult {
    data class Success(val messageMainResponse: ChannelMessages) : MessageMainResult() {
        val data get() = messageMainResponse
    }
    data class Error(private val error: ApiError) : MessageMainResult()
    object Empty : MessageMainResult()
}
