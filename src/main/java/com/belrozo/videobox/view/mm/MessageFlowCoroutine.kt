/*
 * Launches one coroutine per view model flow in the receiver scope, so each collection suspends
 * independently: highlights scroll the list, reminders show toasts, badge counts open dialogs.
 */
package com.belrozo.videobox.view.mm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.MessageFlowCoroutine(fragment: MMRemindersFragment) {
    launch {
        fragment.viewModel.highlightFlow.collect(ScrollPositionCollector(fragment))
    }
    
    launch {
        fragment.viewModel.reminderFlow.collect(ToastMessageCollector(fragment))
    }
    
    launch {
        fragment.viewModel.badgeFlow.collect(ExpiredMessagesCollector(fragment))
    }
}
