/*
 * Wraps AlertDialog.Builder so the title, message and two buttons can be set in one chain: each
 * setter returns this wrapper through apply, and show builds and displays the dialog.
 */
package dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** An alert with a title, a message and two buttons. */
class AlertDialogBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)

    fun setTitle(title: String) = apply { builder.setTitle(title) }

    fun setMessage(message: String) = apply { builder.setMessage(message) }

    fun setPositiveButton(text: String, action: (DialogInterface, Int) -> Unit) = apply { builder.setPositiveButton(text, action) }

    fun setNegativeButton(text: String, action: (DialogInterface, Int) -> Unit) = apply { builder.setNegativeButton(text, action) }

    fun show(): AlertDialog = builder.show()
}
