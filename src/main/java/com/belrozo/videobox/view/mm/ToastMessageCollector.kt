/*
 * Shows a toast for each emitted value, resolving it as a string resource id through the fragment.
 */
package com.belrozo.videobox.view.mm

import kotlinx.coroutines.flow.FlowCollector
import us.zoom.proguard.ToastUtils

class ToastMessageCollector(
    private val fragment: MMRemindersFragment
) : FlowCollector<Int> {
    
    override suspend fun emit(value: Int) {
        ToastUtils.showToast(fragment.getString(value), 1)
    }
}
