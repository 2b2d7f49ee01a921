/*
 * Outcome of loading mentions: success with the list, an error whose details stay private, or
 * empty.
 */
package app.community.util

import app.chat.model.Mention
import app.community.error.ApiError

sealed class MembersResult {
    data class Success(val membersList: List<Mention>) : MembersResult()
    data class Error(private val error: ApiError) : MembersResult()
    object Empty : MembersResult()
}
