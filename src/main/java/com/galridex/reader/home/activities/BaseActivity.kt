/*
 * Shared base for the app's activities. It takes the ApplicationLevel singleton when constructed,
 * fills the session manager in onCreate, and makes the toolbar Up button act as Back. Subclasses
 * must call super.onCreate before they use sessionUtility.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import app.util.SessionManager

abstract class BaseActivity : AppCompatActivity() {
    val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()
    /**
     * Assigned only in onCreate. Reading it earlier, directly or through mSessionUtility, throws
     * because it is lateinit.
     */
    lateinit var sessionUtility: SessionManager
    val mSessionUtility: SessionManager get() = sessionUtility
    val mApp: ApplicationLevel get() = applicationLevel

    fun applyScreenSecurity() {
        // The secure flag is set only when needsRefresh returns true; otherwise the window flags
        // stay as they are.
        if (applicationLevel.needsRefresh()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionUtility = SessionManager.getInstance(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar Up arrow behaves like Back and consumes the event. Every other item goes
        // to the default handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
