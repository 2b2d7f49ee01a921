/*
 * Gives fragments a session helper, assigned in onCreate from the host activity, and an
 * application-level singleton fetched at construction, plus an empty clearViews hook subclasses
 * may override.
 */
package app.membership

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.util.SessionManager
import com.galridex.applicationlevel.ApplicationLevel

open class BaseFragment : Fragment() {

    /**
     * Unset until onCreate, so reading this or sessionUtility earlier throws.
     */
    lateinit var mSessionUtility : SessionManager
    val sessionUtility: SessionManager get() = mSessionUtility

    val applicationLevel : ApplicationLevel = ApplicationLevel.getInstance()
    val mApp: ApplicationLevel get() = applicationLevel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSessionUtility = SessionManager.getInstance(requireActivity())
    }

    open fun clearViews() {}
}
