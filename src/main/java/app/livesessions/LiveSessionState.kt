/*
 * States for loading one live session: nothing yet, a loaded model, or a failure holding its
 * ErrorInfo.
 */
package app.livesessions

import app.network2.ErrorInfo
import com.galridex.reader.models.LiveSessionModel

sealed class LiveSessionState {
    object Idle : LiveSessionState()
    data class Success(val liveSessionModel: LiveSessionModel): LiveSessionState()
    data class Error(private val error: ErrorInfo) : LiveSessionState()
}
