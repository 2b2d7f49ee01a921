package com.galridex.reader.mvi

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import com.galridex.reader.home.activities.BaseActivity
import app.mvi.MviViewModel
import app.mvi.logTag

abstract class BaseMviActivity<STATE, EVENT, ViewModel : MviViewModel<STATE, EVENT>> : BaseActivity() {

    /**
     * Called during onCreate, so it must be ready by then.
     */
    abstract val viewModel: ViewModel

    abstract fun renderState(state: STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this activity's lifecycle: states arrive only while started, and observation
        // ends on destroy.
        observeViewState()
    }

    /** Observes the view model's state again (a screen whose view model was replaced). */
    fun observeViewState() {
        viewModel.getViewState().observe(this, stateObserver)
    }

    // Logs every emitted view state and hands it to the subclass for rendering.
    private val stateObserver = Observer<STATE> {
        Log.d(logTag(), "observed viewState : $it")
        renderState(it)
    }
}
