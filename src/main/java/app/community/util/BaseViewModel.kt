package app.community.util

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** A view model that takes EVENTs from its screen and publishes each new STATE on viewState. */
abstract class BaseViewModel<STATE, EVENT>(application: Application) : AndroidViewModel(application) {
    private val state = MutableLiveData<STATE>()

    val viewState: LiveData<STATE> get() = state

    protected fun setState(newState: STATE) {
        state.value = newState
    }

    /** Sees every event before the subclass acts on it. */
    open fun handleEvent(event: EVENT) {
        Log.d(LogTag.forClass(this), "event: $event")
    }

    abstract fun handleViewEvent(viewEvent: EVENT)

    fun process(event: EVENT) = handleViewEvent(event)

    fun dispatch(event: EVENT) = handleViewEvent(event)
}
