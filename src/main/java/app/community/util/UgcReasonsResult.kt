/*
 * Outcome of fetching Ugc reasons; unlike the other results here, its error is public and
 * readable.
 */
package app.community.util

import app.chat.model.UGCResponseModel
import app.community.error.ApiError

sealed class UgcReasonsResult {
    data class Success(val ugcReasonsModel: UGCResponseModel) : UgcReasonsResult()
    data class Error(val error: ApiError) : UgcReasonsResult()
    object Empty : UgcReasonsResult()
}
