/*
 * Shows each positive emitted count as a pluralized message dialog on the reminders fragment.
 */
package com.belrozo.videobox.view.mm

import kotlinx.coroutines.flow.FlowCollector
import us.zoom.proguard.DialogUtils
import us.zoom.videomeetings.R

class ExpiredMessagesCollector(
    private val fragment: MMRemindersFragment
) : FlowCollector<Int> {
    
    override suspend fun emit(value: Int) {
        // Zero or negative counts, or a detached fragment where requireContext would throw, show
        // nothing.
        if (value > 0 && fragment.context != null) {
            val message = fragment.requireContext().resources.getQuantityString(
                R.plurals.zm_mm_reminders_messages_no_longer_available_285622,
                value,
                value
            )
            // Dismissing first keeps only one dialog open.
            fragment.messageDialog?.dismiss()
            fragment.messageDialog = DialogUtils.showMessageDialog(fragment.requireActivity(), message)
        }
    }
}
