/*
 * Base activity for screens driven by a view model: on creation it subscribes to the view model's
 * state stream and passes each emitted state, after logging it, to the subclass's renderState.
 */
package com.community.mvi

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.community.util.BaseViewModel
import app.community.util.LogTag

abstract class BaseMviActivity<STATE, EVENT, ViewModel : BaseViewModel<STATE, EVENT>> : AppCompatActivity() {

    abstract val viewModel: ViewModel

    abstract fun renderState(state: STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.viewState.observe(this, viewStateObserver)
    }

    /**
     * Initialized during construction, so it already exists when onCreate registers it.
     */
    private val viewStateObserver = Observer<STATE> { viewState ->
        Log.d(LogTag.tagFor(this@BaseMviActivity), "observed viewState : $viewState")
        renderState(viewState)
    }
}
