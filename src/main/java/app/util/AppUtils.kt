/*
 * Shared UI helpers held in one object: alert dialogs and toasts, dp-to-pixel conversion,
 * soft-keyboard show and hide, number and time text formatting, and an in-memory slot for the
 * current Subscription. showErrorMessage sends a message to either showAlertDialog or
 * showLongToast, depending on its length. The block at the end gives older call names that forward
 * to these helpers. getSubscription, setSubscription and the subscription property all read or
 * write the same field.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.Subscription

import androidx.appcompat.app.AlertDialog

import java.util.Locale

import us.zoom.core.R

object AppUtils {

/**
 * Held only in memory for the process and nothing here saves it, so it is null after a restart
 * until setSubscription or the subscription property fills it.
 */
private var currentSubscription: Subscription? = null

fun showAlertDialog(context: Context?, title: String?, message: String?) {
    // A null context shows nothing and raises no error.
    if (context == null) {
        return
    }
    // The OK label comes from the application object while the dialog is built on the given
    // context; the button handler calls onOkClicked, which does nothing, and the dialog closes on
    // the press as AlertDialog does by default.
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(
            ApplicationLevel.getInstance().getString(R.string.ok)
        ) { dialog: DialogInterface?, which: Int ->
            onOkClicked(
                dialog,
                which
            )
        }.show()
}

private fun onOkClicked(dialog: DialogInterface?, which: Int) {
}

fun dpToPixelsInt(dp: Int): Int {
    // Uses the application's display metrics and truncates, so 3 dp at density 2.625 gives 7.875,
    // returned as 7.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        ApplicationLevel.getInstance().resources.displayMetrics
    ).toInt()
}

fun EditText.showKeyboard(context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_FORCED asks for the keyboard even when the user did not open it directly.
    imm.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}

fun formatDoubleTrimZero(value: Double?): String {
    if (value == null) {
        return ""
    }
    // Only a value whose text ends in .0 is trimmed: 5.0 prints as 5 and 5.25 stays 5.25; null
    // gives an empty string.
    return if (value.toString().endsWith(".0")) {
        value.toString().replace(".0", "")
    } else {
        value.toString()
    }
}

fun trimTrailingZeros(value: String?): String {
    if (value == null || value.isEmpty()) {
        return ""
    }

    // These four zero spellings all collapse to 0 before the suffix checks below.
    if (value == "0.0" || value == "0.00" || value == "00.00" || value == "00.0") {
        return "0"
    }

    // 1.0 becomes 1 here and 2.00 becomes 2 in the next check; 1.50 matches neither and is
    // returned as is.
    if (value.endsWith(".0")) {
        return value.replace(".0", "")
    }

    if (value.endsWith(".00")) {
        return value.replace(".00", "")
    }

    return value
}

fun roundToTwoDecimals(number: Double): Double {
    val formatted = String.format(Locale.US, "%.2f", number)
    return formatted.toDouble()
}

fun formatMinutesSeconds(seconds: Int): String {
    // Whole hours are taken off and not shown: 3725 seconds gives 1 hour and 125 left over, so 2
    // minutes 5 seconds and the text 02:05.
    val hours = seconds / 3600
    val remainingSeconds = seconds - hours * 3600
    val minutes = remainingSeconds / 60
    val secs = remainingSeconds - minutes * 60

    return buildString {
        // Each part is padded to two digits; minutes never pass 59 here because hours were
        // removed.
        if (minutes < 10) append('0')
        append(minutes)
        append(":")
        if (secs < 10) append('0')
        append(secs)
    }
}

fun getSubscription() : Subscription? {
    return currentSubscription
}

fun hideKeyboardFromFocus(activity: Activity?) {
    // With no focused view nothing happens; a focused view means the activity was non-null, so the
    // cast below gets its input method service.
    val view = activity?.currentFocus
    if (view != null) {
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun hideKeyboardForView(activity: Activity?, view: View) {
    // The safe cast returns early when the activity is null, hiding nothing.
    val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
}

fun openAppSettings(mActivity: Activity) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // A package URI naming this app makes the settings intent open this app's details page.
    val uri = Uri.fromParts("package", mActivity.packageName, null)
    intent.data = uri
    (mActivity as Activity).startActivity(intent)
}

fun setSubscription(subscription : Subscription?) {
    currentSubscription = subscription
}

fun showErrorMessage(mActivity: Context?, message: String?) {
    if (mActivity == null) {
        return
    }
    val msg =
        if (message.isNullOrEmpty() || message.contains("failed to connect to", ignoreCase = true)) {
            ApplicationLevel.getInstance().getLocalizedString(com.galridex.kautilya.reader.R.string.somethingwentwrong, "somethingwentwrong")
        } else {
            message
        }

    // More than 30 characters goes to a dialog titled with the localized error word; 30 or fewer
    // goes to a long toast.
    if (msg.length > 30) {
        showAlertDialog(
            mActivity,
            ApplicationLevel.getInstance()
                .getLocalizedString(com.galridex.kautilya.reader.R.string.error, "error"), msg)
    } else {
        showLongToast(msg)
    }
}

fun showLongToast(s: String?) {
    if (s == null) {
        return
    }
    // Built on the application object, so no activity is needed to show it.
    Toast.makeText(ApplicationLevel.getInstance(), s, Toast.LENGTH_LONG).show()
}

fun showShortToast(s: String?) {
    if (s == null) {
        return
    }
    Toast.makeText(ApplicationLevel.getInstance(), s, Toast.LENGTH_SHORT).show()
}

// The names other screens call the helpers above by.

@JvmStatic
var subscription: Subscription?
    @JvmName("subscriptionValue") get() = currentSubscription
    /**
     * Reads and writes the same field as getSubscription and setSubscription, so each path sees
     * the other's changes.
     */
    @JvmName("subscriptionValue") set(value) {
        currentSubscription = value
    }

fun showToast(s: String?) = showLongToast(s)

fun showMessage(context: Context?, message: String?) = showErrorMessage(context, message)

/**
 * The title is always the localized error word.
 */
fun showErrorDialog(context: Context?, message: String?) = showAlertDialog(context,
    ApplicationLevel.getInstance().getLocalizedString(com.galridex.kautilya.reader.R.string.error, "error"), message)

/** Nothing shows a progress dialog through AppUtils, so there is none to dismiss. */
fun dismissProgressDialog(activity: Activity?) {
}

fun dimenToPx(dp: Int): Int = dpToPixelsInt(dp)

fun hideKeyboard(activity: Activity?) = hideKeyboardFromFocus(activity)

fun hideKeyboard(activity: Activity?, view: View) = hideKeyboardForView(activity, view)

@JvmName("showKeyboardOn")
fun showKeyboard(view: EditText, context: Context) = view.showKeyboard(context)

/**
 * Passes straight through to Utility.
 */
@JvmStatic
fun setToolbar(activity: androidx.appcompat.app.AppCompatActivity, title: String, navIcon: Int) =
    Utility.setupToolbar(activity, title, navIcon)

@JvmStatic
fun getCourseDetailsIntent(context: Context): Intent = Utility.getCourseDetailIntent(context)
}
