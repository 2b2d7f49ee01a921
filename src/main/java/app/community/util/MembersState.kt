/*
 * Outcome of loading channel members: idle, the ChannelMembers response on success, or the
 * ApiError on failure.
 */
package app.community.util

import app.chat.model.ChannelMembers
import app.community.error.ApiError

sealed class MembersState {
    object MembersIdle : MembersState()

    data class MembersSuccess(val membersResponse: ChannelMembers) : MembersState()

    data class MembersError(val error: ApiError) : MembersState()
}
