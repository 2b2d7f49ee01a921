/*
 * Wraps a permission request result in a named event action that delivers it to the reminders
 * fragment when run.
 */
package com.belrozo.videobox.view.mm

import us.zoom.core.event.EventAction
import us.zoom.core.event.IUIElement

class ReminderMessageSink(
    private val requestCode: Int,
    private val permissions: Array<String>,
    private val grantResults: IntArray
) : EventAction("SINK_REMINDER_MESSAGE") {
    
    override fun run(ui: IUIElement) {
        // Other UI element types are silently skipped.
        val fragment = ui as? MMRemindersFragment
        if (fragment != null) {
            fragment.handlePermissionResult(requestCode, permissions, grantResults)
        }
    }
}
