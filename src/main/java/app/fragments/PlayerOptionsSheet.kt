/*
 * Shows a Material bottom sheet with three option rows that control the ExoPlayerActivity hosting
 * it. newInstance stores two visibility flags under ParamKeys keys, and onCreate reads them back.
 * onCreateView applies the visibility and wires the click handlers; each handler calls one player
 * method on the activity and then dismisses the sheet. onViewCreated registers a layout listener
 * that forces the sheet fully open.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.binding.PlayerControlsBinding
import app.util.ParamKeys
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.ExoPlayerActivity

class PlayerOptionsSheet : BottomSheetDialogFragment() {

    // Initialised in onCreateView
    lateinit var binding: PlayerControlsBinding

    /**
     * Both flags default to true and are overwritten in onCreate when arguments exist; getBoolean
     * yields false for a key that is missing.
     */
    private var showFirstOption = true
    private var showSecondOption = true

    private fun setupViews() {
        if (showFirstOption) binding.firstOption.visibility = View.VISIBLE
        else binding.firstOption.visibility = View.GONE

        if (showSecondOption) binding.secondOption.visibility = View.VISIBLE
        else binding.secondOption.visibility = View.GONE

        // Requires an ExoPlayerActivity host, otherwise the cast throws.
        val exoActivity = activity as ExoPlayerActivity

        // Third row calls resumePlayer, second calls stopPlayer, first calls pausePlayer; each
        // then dismisses.
        binding.thirdOption.setOnClickListener { onOptionOneClicked(exoActivity, it) }
        binding.secondOption.setOnClickListener { onOptionTwoClicked(exoActivity, it) }
        binding.firstOption.setOnClickListener { onOptionThreeClicked(exoActivity, it) }
    }

    private fun onOptionOneClicked(exoActivity: ExoPlayerActivity, view: View) {
        exoActivity.resumePlayer()
        dismiss()
    }

    private fun onOptionTwoClicked(exoActivity: ExoPlayerActivity, view: View) {
        exoActivity.stopPlayer()
        dismiss()
    }

    private fun onOptionThreeClicked(exoActivity: ExoPlayerActivity, view: View) {
        exoActivity.pausePlayer()
        dismiss()
    }

    private fun expandBottomSheet() {
        val dialog = dialog as BottomSheetDialog
        // design_bottom_sheet is the container view that Material's BottomSheetDialog wraps the
        // content in.
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet as View)
        // Expanded state with a peek height of 0 opens the sheet fully. The listener stays
        // registered, so this runs again on every global layout pass.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.peekHeight = 0

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so that it is in place before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        super.onCreate(savedInstanceState)


        arguments?.let {
            showFirstOption = it.getBoolean(ParamKeys.instance.showCaption)
            showSecondOption = it.getBoolean(ParamKeys.instance.showQuality)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PlayerControlsBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Waits for a layout pass, so the sheet container exists and is measured before it is
        // expanded.
        view.viewTreeObserver.addOnGlobalLayoutListener { expandBottomSheet() }
    }

    companion object PlayerOptionsSheetFactory {

        fun newInstance(
            isFirstOptionShow: Boolean,
            isSecondOptionShow: Boolean
        ): PlayerOptionsSheet {
            val optionsSheet = PlayerOptionsSheet()
            val params = Bundle()
            params.putBoolean(ParamKeys.instance.showCaption, isFirstOptionShow)
            params.putBoolean(ParamKeys.instance.showQuality, isSecondOptionShow)

            optionsSheet.arguments = params
            return optionsSheet

        }
    }


}
