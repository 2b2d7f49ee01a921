/*
 * Turns a request for a live session's details into view states. Each request first resets the
 * state to idle, then a coroutine fetches from the repository and publishes either success or
 * error. A newer request cancels the previous fetch, so an older result does not overwrite a newer
 * one.
 */
package app.livesessions

import android.app.Application

import androidx.lifecycle.viewModelScope

import app.network2.ApiResult
import app.network2.ErrorInfo
import app.mvi.MviViewModel

import com.galridex.reader.models.LiveSessionModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class LiveSessionsViewModel(application: Application) :
    MviViewModel<LiveSessionsViewState, SessionMetaAction>(
        application
    ) {

    private val tag = "LiveSessionsViewModel"

    private var fetchJob: Job? = null

    override fun handleEvent(viewEvent: SessionMetaAction) {
        super.handleEvent(viewEvent)

        when (viewEvent) {
            is SessionMetaAction.GetLiveSessionMetaById -> fetchSessionMeta(viewEvent)
        }
    }

    private fun fetchSessionMeta(action: SessionMetaAction.GetLiveSessionMetaById) {
        setState(LiveSessionsViewState(LiveSessionState.Idle))

        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            val result: ApiResult<LiveSessionModel, ErrorInfo> =
                LiveSessionRepository.fetchLiveSession(action)

            val state = when (result) {
                is ApiResult.Success -> LiveSessionsViewState(LiveSessionState.Success(result.data!!))
                is ApiResult.Failure -> LiveSessionsViewState(LiveSessionState.Error(ErrorInfo(result)))
            }
            // Stops here if a newer request cancelled this fetch while the repository call was
            // running, so a superseded result is never published.
            ensureActive()
            setState(state)
        }
    }
}
