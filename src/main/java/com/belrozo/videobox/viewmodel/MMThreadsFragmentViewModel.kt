/*
 * Extends the file-storage ViewModel with file deletion, an authentication check, a stored auth
 * flag and a one-shot validation event. checkInputEmpty turns a non-blank result URL into an Event
 * on validationState.
 */
package com.belrozo.videobox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import us.zoom.core.helper.ZMLog
import us.zoom.proguard.Event

class MMThreadsFragmentViewModel: MMFileStorageViewModel() {

    companion object {
        private const val TAG = "MMThreadsFragmentViewModel"
    }

    private val validationState = MutableLiveData<Event<String>>()
    private var authed = false

    init {
        // Seeded with an empty Event so observers get a value before any URL is posted.
        validationState.value = Event("")
    }

    fun deleteFile(sessionId: String, nodeId: String) {
        viewModelScope.launch {
            try {
                // A null result throws at !! and, like any exception, is only logged, so
                // processFileStorageResponse is skipped.
                val result = getRepository().deleteFile(sessionId, nodeId)!!
                processFileStorageResponse(
                    result.reqId,
                    result.retCode.toInt(),
                    result.errorMessage,
                    result.oauthLink,
                    null,
                    true
                )
                ZMLog.d(TAG, "deleteFile ret code ${result.retCode}")
            } catch (e: Exception) {
                ZMLog.e(TAG, "deleteFile EXCEPTION $e")
            }
        }
    }

    fun setAuthed(authed: Boolean) {
        this.authed = authed
    }

    fun checkAuthentication() {
        viewModelScope.launch {
            checkSharePointChannelThenUpdateNode()
        }
    }

    fun checkInputEmpty(): Boolean {
        // A non-blank URL is posted as an Event and gives false, while null, empty or
        // whitespace-only values give true without posting.
        return if (!getResultUrlLiveData().value.isNullOrBlank()) {
            validationState.postValue(Event(getResultUrlLiveData().value ?: ""))
            false
        } else {
            true
        }
    }

    fun getAuthed(): Boolean = this.authed
    fun getValidationState(): LiveData<Event<String>> = this.validationState
}
