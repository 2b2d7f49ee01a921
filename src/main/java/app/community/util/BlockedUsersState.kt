package app.community.util

import app.chat.model.BlockedUserList
import app.network.ApiError

/**
 * Any instance is exactly one of idle, loaded list, or API error.
 */
sealed class BlockedUsersState {
    object BlockedUsersIdle : BlockedUsersState()

    data class Success(val blockedUsersList: BlockedUserList) : BlockedUsersState()

    data class Error(val error: ApiError) : BlockedUsersState()
}
