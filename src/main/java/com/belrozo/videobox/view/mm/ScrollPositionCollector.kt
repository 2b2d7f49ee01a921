/*
 * Smoothly scrolls the fragment's message list to each emitted position.
 */
package com.belrozo.videobox.view.mm

import kotlinx.coroutines.flow.FlowCollector

class ScrollPositionCollector(
    private val fragment: MMRemindersFragment
) : FlowCollector<Int> {
    
    override suspend fun emit(value: Int) {
        // Negative positions are ignored.
        if (value >= 0) {
            fragment.getBinding().messageList.smoothScrollToPosition(value)
        }
    }
}
