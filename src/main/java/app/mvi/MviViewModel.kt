package app.mvi

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Base of the screens' view models: events come in through handleEvent, and each new state is
 * published on the view state that the activity observes.
 */
abstract class MviViewModel<STATE, EVENT>(application: Application) : AndroidViewModel(application) {

    private val viewState = MutableLiveData<STATE>()

    fun getViewState(): LiveData<STATE> = viewState

    protected fun setState(state: STATE) {
        viewState.value = state
    }

    open fun handleEvent(viewEvent: EVENT) {}
}

/** The tag an MVI screen logs under: its class name. */
fun Any.logTag(): String = javaClass.simpleName
