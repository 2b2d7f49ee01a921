/*
 * Base fragment that observes its view model's view state once the view is created. It logs each
 * emitted state and passes it to renderState, which subclasses implement to draw the screen.
 */
package app.community.util

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

abstract class MviFragment<STATE, EVENT, ViewModel : BaseViewModel<STATE, EVENT>> : Fragment() {

    private val tag = "MviFragment"
    private val observer = Observer<STATE> { onViewStateChanged(it) }

    abstract val viewModel: ViewModel

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Uses viewLifecycleOwner so observation ends with the view, not the fragment; skipping
        // this super call in an override leaves renderState never called.
        viewModel.viewState.observe(viewLifecycleOwner, observer)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun onViewStateChanged(viewState: STATE) {
        Log.d(tag, "observed viewState : $viewState")
        renderState(viewState)
    }

    /**
     * Must render the view with given state
     */
    abstract fun renderState(state: STATE)
}
