/*
 * Outcome of loading channel messages as success, error or empty, which callers can branch on with
 * an exhaustive when.
 */
package app.community.util

import app.chat.model.ChannelMessages
import app.community.error.ApiError

sealed class MessageMainResponseResult {
    data class Success(val messageMainResponse: ChannelMessages) : MessageMainResponseResult() {
        val data get() = messageMainResponse
    }
    /**
     * The error is private, so callers can tell only that loading failed, not why.
     */
    data class Error(private val error: ApiError) : MessageMainResponseResult()
    object Empty : MessageMainResponseResult()
}
