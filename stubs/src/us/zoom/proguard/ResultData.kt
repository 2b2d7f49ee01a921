// Stand-in for the meeting module's UI state helpers (not available): the outcome of a request
// (loading, success with data, error with a message), posted once as an Event that is handled once.
package us.zoom.proguard

import androidx.lifecycle.MutableLiveData

class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /** The content, the first time only; null afterwards. */
    val contentIfNotHandled: T?
        get() {
            if (hasBeenHandled) return null
            hasBeenHandled = true
            return content
        }

    fun peekContent(): T = content
}

sealed class ResultData<out T> {
    object Loading : ResultData<Nothing>()

    data class Success<out T>(val data: T?) : ResultData<T>()

    data class Error(val message: String?) : ResultData<Nothing>()
}

fun <T> MutableLiveData<Event<ResultData<T>>>.postLoading() = postValue(Event(ResultData.Loading))

fun <T> MutableLiveData<Event<ResultData<T>>>.postSuccess(data: T? = null) = postValue(Event(ResultData.Success(data)))

fun <T> MutableLiveData<Event<ResultData<T>>>.postError(message: String?) = postValue(Event(ResultData.Error(message)))
