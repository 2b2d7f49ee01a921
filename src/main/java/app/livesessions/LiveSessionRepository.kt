/*
 * Fetches one live session's metadata, choosing the authenticated or public endpoint by the
 * action's login flag and returning the service's ApiResult unchanged.
 */
package app.livesessions

import app.network2.ApiClient
import app.network2.ApiResult
import app.network2.ApiService
import app.network2.ErrorInfo
import com.galridex.reader.models.LiveSessionModel

object LiveSessionRepository {

    suspend fun fetchLiveSession(action: SessionMetaAction.GetLiveSessionMetaById): ApiResult<LiveSessionModel, ErrorInfo> {
        // A fresh service is created on every call, and this object keeps no state.
        val apiService = ApiClient.factory.getClient().create(ApiService::class.java)
        // A null isLoggedIn counts as logged out, because only an explicit true picks the
        // authenticated call.
        return if (action.isLoggedIn == true) {
            apiService.getLiveSession(
                action.liveSessionId
            )
        } else {
            apiService.getPublicLiveSession(
                action.liveSessionId
            )
        }
    }
}
