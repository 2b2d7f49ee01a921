/*
 * Keeps at most one modal progress dialog in a process-wide field. showProgress builds and shows
 * the dialog only when the field is empty. dismissProgress hides it and clears the field, so the
 * next showProgress can build a fresh one. Calls are meant to come in pairs: a second showProgress
 * before dismissProgress leaves the existing dialog as it is.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.galridex.kautilya.reader.R

object ChooseAttachmentBinding {

    /**
     * Shared by every caller, and holds the activity it was built with until it is cleared.
     */
    private var progressDialog: Dialog?=null
    fun dismissProgress() {
        if (progressDialog != null)
            try {
                if (progressDialog!!.isShowing)
                    progressDialog!!.dismiss()
                progressDialog =  null

            } catch (e: Exception) {
                // The field is cleared even when dismiss throws, so a broken dialog never blocks
                // later showProgress calls.
                progressDialog = null

            }
    }
    fun showProgress(activity: Activity, makeFull:Boolean?=false) {
        // A finishing activity can no longer host a new dialog window, so nothing is built for it.
        if (activity.isFinishing)
            return
        if (progressDialog==null) {
            progressDialog= Dialog(activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.layout_progress_light, null)
            progressDialog?.setContentView(view)
            progressDialog?.setCancelable(false)
            progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog?.show()
            val relativeLayout = view.findViewById<RelativeLayout>(R.id.reload_progress_layout)
            // True stretches the window to full screen and gives the layout a background colour;
            // false clears the layout background.
            if(makeFull!!) {
                progressDialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                relativeLayout.setBackgroundResource(R.color.progress_background)// for full screen progress background
                progressDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            }else{
                relativeLayout.setBackgroundResource(0)
            }
        }


    }

    }
