/*
 * Shows a full-screen confirmation dialog in one of three modes chosen by argument flags: report
 * success, block user, or unblock user. onViewCreated copies the arguments into fields and builds
 * the matching icon, texts and buttons. Submit starts a BlockUserTask for block or unblock, shows
 * a toast and tells the listener; then it dismisses and finishes the host unless the host is
 * HomeActivity or CommentDetailActivity. The listener is attached by the factory and kept in a
 * field, not in the arguments bundle. The report flags take priority over block, and block over
 * unblock, in both the layout and the submit handling.
 */
package app.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.ids.ViewIds
import app.util.BlockUserTask
import com.google.android.material.button.MaterialButton
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.CommentDetailActivity
import com.galridex.reader.home.activities.HomeActivity

class ReportBlockDialog : DialogFragment() {

    /**
     * All of these are filled from the arguments in onViewCreated; they stay false or null when
     * there are no arguments.
     */
    private var commentReported: Boolean = false
    private var postReported: Boolean = false
    private var userReported: Boolean = false
    private var unblockUser: Boolean = false
    private var blockUser: Boolean = false
    private var userName: String? = null
    private var userId: String? = null

    private var application = ApplicationLevel.getInstance()

    private var listener: OnUserBlockUnblockListener? = null

    fun setOnUserBlockUnblockListener(listener: OnUserBlockUnblockListener?) {
        this.listener = listener
    }

    interface OnUserBlockUnblockListener {
        fun onBlockStateChanged(userId: String, blocked: Boolean)
    }

    private fun onCancelClicked(view: View) {
        // blockUser is read before dismiss. In block mode, cancel only closes the dialog; in other
        // modes it also finishes a host that is not one of the two listed screens. Cancel is
        // hidden in report mode.
        val isBlockAction = blockUser
        dismiss()

        if (!isBlockAction) {
            if (requireActivity() is HomeActivity || requireActivity() is CommentDetailActivity) {
                // Keep these screens open
            } else {
                requireActivity().finish()
            }
        }
    }

    private fun onSubmitClicked(view: View) {
        // Report modes send nothing and only fall through to dismiss and finish below.
        if (userReported || postReported || commentReported) {
            // Report success: nothing to send, just close
        } else if (blockUser) {
            // The task runs on the shared thread pool with userId and "block". The toast and the
            // listener fire right away, without waiting for the task's result.
            BlockUserTask(requireActivity())
                .executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    userId,
                    "block"
                )

            Toast.makeText(
                requireActivity(),
                application.getLocalizedString(R.string.blocked_success, "blocked_success"),
                Toast.LENGTH_LONG
            ).show()

            // Notify listener
            userId?.let { id ->
                listener?.onBlockStateChanged(id, true)
            }
        } else if (unblockUser) {
            // Same flow as blocking, with "unblock" as the action and false passed to the
            // listener.
            BlockUserTask(requireActivity())
                .executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    userId,
                    "unblock"
                )

            Toast.makeText(
                requireActivity(),
                application.getLocalizedString(R.string.unblocked_success, "unblocked_success"),
                Toast.LENGTH_LONG
            ).show()

            // Notify listener
            userId?.let { id ->
                listener?.onBlockStateChanged(id, false)
            }
        }

        // Runs in every mode, including when no flag is set, where submit only closes and
        // finishes.
        dismiss()

        // Handle activity finishing
        if (requireActivity() is HomeActivity || requireActivity() is CommentDetailActivity) {
            // Keep these screens open
        } else {
            requireActivity().finish()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // The no-title feature is requested here on the new window and again in onCreateView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_report_block, container, false)

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touches outside the dialog do not cancel it, so only the buttons close it.
        dialog!!.setCanceledOnTouchOutside(false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after the dialog window exists. The window is stretched to full size and
        // given a transparent background, so the inflated layout supplies all visible framing.
        dialog?.let { dialog ->
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize state from arguments
        commentReported = arguments?.getBoolean("IS_COMMENT_REPORTED_SUCCESS") ?: false
        postReported = arguments?.getBoolean("IS_POST_REPORTED_SUCCESS") ?: false
        userReported = arguments?.getBoolean("IS_USER_REPORTED_SUCCESS") ?: false
        blockUser = arguments?.getBoolean("IS_BLOCK_USER") ?: false
        unblockUser = arguments?.getBoolean("IS_UNBLOCK_USER") ?: false
        userName = arguments?.getString("NAME")
        userId = arguments?.getString("userID")

        // Configure UI based on state
        if (userReported || postReported || commentReported) {
            view.findViewById<AppCompatImageView>(ViewIds.ic_icon_top).run {
                setImageResource(R.drawable.ic_block_success)
                setColorFilter(
                    ContextCompat.getColor(requireActivity(), R.color.colorCheckGreen),
                    PorterDuff.Mode.SRC_IN
                )
            }

            view.findViewById<AppCompatTextView>(ViewIds.txt_cancel).visibility = View.GONE

            view.findViewById<MaterialButton>(ViewIds.btn_submit).text =
                application.getLocalizedString(R.string.got_it, "got_it")

            view.findViewById<AppCompatTextView>(ViewIds.txt_description).text =
                application.getLocalizedString(R.string.report_success_msg, "report_success_msg")

            when {
                postReported -> {
                    view.findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                        application.getLocalizedString(R.string.post_reported_success, "post_reported_success")
                }
                commentReported -> {
                    view.findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                        application.getLocalizedString(R.string.comment_reported_successfully, "comment_reported_successfully")
                }
                userReported -> {
                    view.findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                        application.getLocalizedString(R.string.member_reported_success, "member_reported_success")
                }
            }
        } else if (blockUser) {
            // Block mode uses the full userName in the title and only its first space-separated
            // word in the description and button. For example, "first last" gives "first", and a
            // null name gives "".
            view.findViewById<AppCompatImageView>(ViewIds.ic_icon_top).setImageResource(R.drawable.ic_block_new)

            view.findViewById<MaterialButton>(ViewIds.btn_submit).text =
                getString(R.string.yes_block_them)

            view.findViewById<AppCompatTextView>(ViewIds.txt_description).text =
                application.getLocalizedFormat(
                    R.string.block_user_message,
                    "block_user_message",
                    userName?.split(" ")?.firstOrNull() ?: ""
                )

            view.findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                application.getLocalizedFormat(R.string.block_user_, "block_user_", userName)

            // This second assignment to btn_submit's text replaces the yes_block_them text set
            // above.
            view.findViewById<MaterialButton>(ViewIds.btn_submit).text =
                application.getLocalizedFormat(
                    R.string.block_user_,
                    "block_user_",
                    userName?.split(" ")?.firstOrNull() ?: ""
                )
        } else if (unblockUser) {
            // Unblock mode builds the same layout as block mode, using the unblock icon and
            // strings.
            view.findViewById<AppCompatImageView>(ViewIds.ic_icon_top).setImageResource(R.drawable.ic_unblock_new)

            view.findViewById<MaterialButton>(ViewIds.btn_submit).text =
                getString(R.string.yes_unblock_them)

            view.findViewById<AppCompatTextView>(ViewIds.txt_description).text =
                application.getLocalizedFormat(
                    R.string.unblock_user_message,
                    "unblock_user_message",
                    userName?.split(" ")?.firstOrNull() ?: ""
                )

            view.findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                application.getLocalizedFormat(R.string.un_block_user_, "un_block_user_", userName)

            view.findViewById<MaterialButton>(ViewIds.btn_submit).text =
                application.getLocalizedFormat(
                    R.string.un_block_user_,
                    "un_block_user_",
                    userName?.split(" ")?.firstOrNull() ?: ""
                )
        }

        // Set click listeners
        view.findViewById<MaterialButton>(ViewIds.btn_submit).setOnClickListener { onSubmitClicked(it) }
        view.findViewById<AppCompatTextView>(ViewIds.txt_cancel).setOnClickListener { onCancelClicked(it) }
    }

    companion object ReportBlockDialogFactory {
        /**
         * Only the listener is attached here; callers must set the arguments bundle themselves, or
         * every flag reads as false.
         */
        fun newInstance(onUserBlockUnblockded: ReportBlockDialog.OnUserBlockUnblockListener): ReportBlockDialog {
            return ReportBlockDialog().apply {
                setOnUserBlockUnblockListener(onUserBlockUnblockded)
            }
        }
    }
}
