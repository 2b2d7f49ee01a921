/*
 * Asks only for the permissions not yet granted, through a view-less Asker fragment that takes the
 * system's answer and then removes itself. request builds the object and posts start to the
 * window's view queue, so a caller can chain onDenied on the returned object before any answer
 * arrives.
 */
package app.community.permissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.events.UiEvent

/**
 * Asks for runtime permissions and calls back when they are granted; onDenied gets the refused ones
 * (permanentlyDenied: those the system will no longer ask for).
 */
class PermissionRequest private constructor(private val permissions: Array<String>, private val onGranted: (UiEvent) -> Unit) {
    class Result(val denied: List<String>, val permanentlyDenied: List<String>)

    private var onDenied: ((Result) -> Unit)? = null

    fun onDenied(action: (Result) -> Unit): PermissionRequest {
        onDenied = action
        return this
    }

    private fun start(activity: FragmentActivity) {
        // With nothing missing, onGranted runs at once with every requested permission and no
        // dialog appears.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            onGranted(UiEvent(permissions.toList()))
            return
        }
        val asker = Asker()
        asker.request = this
        // commitNow attaches the fragment before requestPermissions, which needs an attached
        // fragment.
        activity.supportFragmentManager.beginTransaction().add(asker, "permission_request").commitNow()
        @Suppress("DEPRECATION")
        asker.requestPermissions(missing.toTypedArray(), 7)
    }

    /** A view-less fragment that receives the system's answer. */
    class Asker : Fragment() {
        internal var request: PermissionRequest? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // A permission with no entry in grantResults counts as denied.
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            val r = request
            // Removal comes before the callbacks; allowing state loss keeps it from throwing after
            // the activity has saved its state.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // request is not saved, so an Asker the system recreated has none and its result is
            // dropped.
            if (r == null) return
            // On grant the event lists only the permissions just asked for, not those already
            // held.
            if (denied.isEmpty()) r.onGranted(UiEvent(permissions.toList()))
            else r.onDenied?.invoke(Result(denied, denied.filter { !shouldShowRequestPermissionRationale(it) }))
        }
    }

    companion object {
        fun request(activity: FragmentActivity, permissions: Array<String>, onGranted: (UiEvent) -> Unit) =
            PermissionRequest(permissions, onGranted).also { r -> activity.window.decorView.post { r.start(activity) } }

        fun requestStorage(fragment: Fragment, permissions: Array<String>, onGranted: (UiEvent) -> Unit) =
            request(fragment.requireActivity(), permissions, onGranted)
    }
}
