package app.community.helpers

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** One blocking progress spinner for the chat screens. */
object ProgressLoader {
    private var dialog: Dialog? = null

    fun show(activity: Activity) {
        if (dialog?.isShowing == true || activity.isFinishing) return
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
        } catch (e: IllegalArgumentException) {
            // its window is already gone with the activity
        }
        dialog = null
    }
}
