/*
 * Outcome of a suggestions request that yields a channel status, or an error or empty.
 */
package app.community.util

import app.chat.model.ChannelStatus
import app.community.error.ApiError

sealed class MessageSuggestionsResult {
    /**
     * Success may still hold null, so data needs a null check even on the success branch.
     */
    data class Success(val messageSuggestions: ChannelStatus?) : MessageSuggestionsResult() {
        val data get() = messageSuggestions
    }
    data class Error(private val error: ApiError) : MessageSuggestionsResult()
    object Empty : MessageSuggestionsResult()
}
