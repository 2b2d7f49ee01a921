/*
 * Holds the outcome of loading the blocked users list: idle before a result, the list on success,
 * or an ApiError.
 */
package app.community.util

import app.chat.model.BlockedUserList
import app.community.error.ApiError

sealed class BlockedUsersState {
    object BlockedUsersIdle : BlockedUsersState()

    data class BlockedUsersSuccess(val blockedUsersList: BlockedUserList) : BlockedUsersState()

    data class BlockedUsersError(val error: ApiError) : BlockedUsersState()
}
