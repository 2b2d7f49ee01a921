// Stand-in for a runtime-permission helper library (obfuscated as t7.c_2, not identified among the
// served packages): b() asks for the permissions that are not yet granted and calls `granted` when
// all are; a() receives the permissions that were refused (c()).
package t7

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

object c_2 {

    fun b(activity: ComponentActivity, permissions: Array<String>, granted: () -> Unit): Request =
        Request(activity, permissions, granted).also { it.ask() }

    class Request internal constructor(
        private val activity: ComponentActivity,
        private val permissions: Array<String>,
        private val granted: () -> Unit
    ) {
        private var denied: ((Result) -> Unit)? = null

        fun a(onDenied: (Result) -> Unit): Request {
            denied = onDenied
            return this
        }

        internal fun ask() {
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                granted()
                return
            }
            val key = "t7.permissions." + System.nanoTime()
            lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
                launcher.unregister()
                val refused = result.filterValues { !it }.keys.toList()
                if (refused.isEmpty()) granted() else denied?.invoke(Result(refused))
            }
            launcher.launch(missing.toTypedArray())
        }
    }

    class Result(private val refused: List<String>) {
        fun c(): List<String> = refused
    }
}
