package app.util

import android.app.Activity
import android.app.ProgressDialog
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R

/**
 * The one "please wait" dialog the app shows over a screen while a request runs. Showing it again
 * replaces the dialog that is up; dismissProgress closes it wherever it was opened.
 */
object ProgressDialogHelper {
    @JvmField
    val instance: ProgressDialogHelper = this
    private var dialog: ProgressDialog? = null

    @JvmStatic
    @JvmOverloads
    fun showProgress(activity: Activity, cancelable: Boolean = false) {
        dismissProgress()
        if (activity.isFinishing) return
        dialog = ProgressDialog(activity).apply {
            setMessage(ApplicationLevel.getInstance().getLocalizedString(R.string.please_wait, "please_wait"))
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    @JvmStatic
    fun showProgressDialog(activity: Activity) = showProgress(activity)

    @JvmStatic
    fun dismissProgress() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
