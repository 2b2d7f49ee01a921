/*
 * Base bottom sheet that links a view model's view state to drawing the screen. When the view is
 * created, it starts observing the state, and each emitted state is logged and passed to the
 * subclass's renderState.
 */
package app.community.util

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class MviBottomSheetFragment<STATE, EVENT, ViewModel : BaseViewModel<STATE, EVENT>> : BottomSheetDialogFragment() {

    private val tag = "MviFragment"
    /**
     * One observer instance lives as long as the fragment and is registered again each time the
     * view is created.
     */
    private val observer = Observer<STATE> { onViewStateChanged(it) }

    abstract val viewModel: ViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Tied to the view lifecycle, so updates stop when the view is destroyed; a subclass that
        // overrides onCreateView must call super, or no state is ever rendered.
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
