package app.community.util

import app.chat.model.ChannelMembers
import app.network.ApiError

/**
 * Either loaded members or an ApiError; the idle object carries no data.
 */
sealed class MembersState {
    object MembersIdle : MembersState()

    data class Success(val membersResponse: ChannelMembers) : MembersState()

    data class Error(val error: ApiError) : MembersState()
}
