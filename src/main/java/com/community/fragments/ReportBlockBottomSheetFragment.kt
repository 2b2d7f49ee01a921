/*
 * A bottom sheet that lets the user report either a message or a member, picking one or more
 * reasons from a list. onViewCreated reads the arguments that newInstance wrote, then asks the
 * fragment's view model for reasons of kind "user" or "message". renderState handles both the
 * loaded reason list and the outcome of a submitted report, because both arrive through the same
 * reasonsResult field. Submit builds a report action from the adapter's selected reasons and sends
 * it to the view model. binding is lateinit and is set in onCreateView, so every other method
 * relies on that having run.
 */
package com.community.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.chat.model.Message2
import app.chat.model.ReportMessageOrUser
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.R.id as MaterialIds
import app.community.layouts.ColorIds
import app.community.layouts.LayoutIds
import app.community.layouts.StyleIds
import app.adapters2.ReportReasonAdapter
import app.chat.binding.ReplyStateBindingBase
import app.community.util.ChannelAction
import app.community.util.ChannelState2
import app.community.util.ChannelsViewModel
import app.community.util.MviBottomSheetFragment
import app.community.util.UgcReasonsResult
import app.utils.AppSession
import app.utils.Analytics

/**
 * Both report modes share one layout. If neither flag is set, reasons still load, but submit
 * returns without sending anything.
 */
class ReportBlockBottomSheetFragment : MviBottomSheetFragment<ChannelState2, ChannelAction,
        ChannelsViewModel>() {

    override val viewModel: ChannelsViewModel by viewModels()
    /**
     * These five fields are filled from the fragment arguments in onViewCreated and are never
     * written again.
     */
    private var entity: ChannelGroup? = null
    private var channel: ChannelModel? = null
    private var message: Message2? = null
    private var isReportMessage = false
    private var isReportUser = false
    /**
     * This stays null until a Success with reasons arrives, so pressing submit before that only
     * shows the "select reasons" toast.
     */
    private var adapter: ReportReasonAdapter? = null
    lateinit var binding: ReplyStateBindingBase

    /**
     * Runs from the show listener, after the sheet's views are laid out, so
     * noPermissionLayout.height is already measured. The cast throws if the dialog is not a
     * BottomSheetDialog.
     */
    private fun expandBottomSheet(di: DialogInterface) {
        val dialog = di as BottomSheetDialog
        val bottomSheet =
            dialog.findViewById<View>(MaterialIds.design_bottom_sheet) as FrameLayout
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.peekHeight = binding.noPermissionLayout.height
    }
    private fun onSubmitClicked(view: View){
        val selectedReasons = adapter?.selectedReasons
        // The progress bar is shown only after this check, so an empty selection never leaves a
        // spinner running.
        if (selectedReasons.isNullOrEmpty()){
            AppSession.showToast(requireActivity(), "Please select reasons")
            return
        }
        binding.progressBar.visibility = View.VISIBLE
        val action = when{
            // A message report sends the message's userUuid as its third argument. The reasons are
            // read from the adapter again rather than taken from the checked local.
            isReportMessage -> ChannelAction.ReportMessageRequested(
                entity?.id,
                channel?.key,
                message?.userUuid,
                ReportMessageOrUser(reasonUuids = adapter?.selectedReasons),
            )
            isReportUser -> {
                val reportUser = ReportMessageOrUser(reasonUuids = adapter?.selectedReasons)
                // The reported user is the message's mention, not its author. userUuid is assigned
                // after construction because the constructor call here sets only the reasons.
                reportUser.userUuid = message?.mention?.uuid

                ChannelAction.ReportUserRequested(
                    communityId = entity?.id,
                    channelKey = channel?.key,
                    reportMessageOrUser = reportUser,
                )
            }
            else -> return
        }
        viewModel.handleViewEvent(action)
    }

    override fun renderState(viewState: ChannelState2) {

        // A null reasonsResult means there is nothing new to render.
        val result = viewState.reasonsResult ?: return

        when(result){
            is UgcReasonsResult.Error -> {
                binding.progressBar.visibility = View.GONE
                // If an error has no message, the spinner is hidden but the sheet stays open with
                // no toast.
                val errorMessage = result.error?.details?.message
                if (errorMessage.isNullOrEmpty())
                    return
                AppSession.showToast(requireActivity(), errorMessage)
                dismiss()
            }
            is UgcReasonsResult.Success -> {
                binding.progressBar.visibility = View.GONE
                val content = result.ugcReasonsModel
                val reasons = content?.results
                when {
                    // This branch is checked first, so a Success carrying a results list is always
                    // treated as the reason list, even if success is also true.
                    reasons != null -> {
                        adapter = ReportReasonAdapter(this, reasons)
                        binding.repliesList.adapter = adapter
                        // Once reasons load, the sheet is fully expanded, overriding the peek
                        // height set when the dialog was shown.
                        val dialog = dialog as BottomSheetDialog
                        val bottomSheet =
                            dialog.findViewById<View>(MaterialIds.design_bottom_sheet) as FrameLayout
                        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    // This is the reply to a submitted report: a success flag with no results
                    // list.
                    content?.success == true -> {
                        val successMessage = when {
                            isReportMessage -> {
                                // Reasons are logged as the list's toString form, or "null" if
                                // there is no adapter.
                                Analytics.logMessageReported(message?.userUuid, adapter?.selectedReasons.toString())
                                "Message reported successfully"
                            }
                            isReportUser -> {
                                Analytics.logUserReported(
                                    message?.userUuid,
                                    adapter?.selectedReasons.toString(),
                                    message?.mention?.uuid,
                                    AppSession.getDisplayName(message?.mention)
                                )
                                "User reported successfully"
                            }
                            else -> return
                        }
                        AppSession.showToast(requireActivity(), successMessage)
                        dismiss()
                    }
                }
            }
            is UgcReasonsResult.Empty -> {}
        }
    }

    /**
     * Enables or disables the submit button and tints it colorPrimary when enabled, colorDisabled
     * otherwise.
     */
    fun updateSubmitButton(shouldEnable: Boolean) {
        binding.joinButton.isEnabled = shouldEnable
        binding.joinButton.backgroundTintList = ContextCompat.getColorStateList(
            requireActivity(),
            if (shouldEnable) ColorIds.colorPrimary else ColorIds.colorDisabled
        )
    }

    override fun getTheme(): Int {
        return StyleIds.CustomBottomSheetDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Sizes the sheet's peek height once the dialog is shown
        dialog.setOnShowListener { di ->
            expandBottomSheet(di)
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The binding is created before calling super, and super's returned view is ignored in
        // favour of binding.root.
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutIds.fragment_report_and_block,
            container,
            false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner stays visible until renderState receives a Success or an Error.
        binding.progressBar.visibility = View.VISIBLE
        channel = arguments?.getParcelable("CHANNEL")
        entity = arguments?.getParcelable("ENTITY")
        message = arguments?.getParcelable("MESSAGE")
        isReportMessage = arguments?.getBoolean("IS_REPORT_MESSAGE") ?: false
        isReportUser = arguments?.getBoolean("IS_REPORT_USER") ?: false

        // Asks for "user" reasons only when isReportUser is set; every other case, including
        // neither flag, asks for "message".
        viewModel.handleViewEvent(ChannelAction.UgcReasonsRequested(if (isReportUser) "user" else "message"))

        if (isReportMessage){
            binding.joinButton.text = "Report message"
            binding.subtitleText.text = "Report this message"
        }
        else if (isReportUser){
            // Only the first space-separated word of the display name is used: a two-word name
            // gives "Report" plus its first word. With no mention the title is "Report member".
            val userName = message?.mention?.let { AppSession.getDisplayName(it).split(" ")[0] } ?: "member"
            val title = "Report $userName"
            binding.subtitleText.text = title
            binding.joinButton.text = title
        }

        binding.joinButton.setOnClickListener { onSubmitClicked(it) }
    }

    /**
     * Null flags are stored as false, so onViewCreated's own false fallback only matters when
     * arguments are missing.
     */
    companion object FACTORY{
        fun newInstance(
            entity: ChannelGroup?,
            channel: ChannelModel?,
            message: Message2?,
            isReportMessage: Boolean?,
            isReportUser: Boolean?,
        ): ReportBlockBottomSheetFragment {
            return ReportBlockBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ENTITY", entity)
                    putParcelable("CHANNEL", channel)
                    putParcelable("MESSAGE", message)
                    putBoolean("IS_REPORT_MESSAGE", isReportMessage ?: false)
                    putBoolean("IS_REPORT_USER", isReportUser ?: false)
                }
            }
        }
    }
}
