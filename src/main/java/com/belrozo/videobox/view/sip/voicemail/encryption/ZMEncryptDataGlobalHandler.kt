package com.belrozo.videobox.view.sip.voicemail.encryption

import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the open pages of the encrypted-data flow share: whether a confirm page is showing, and the
 * finish events that close pages.
 */
object ZMEncryptDataGlobalHandler {
    interface FinishEventListener {
        fun onFinishEvent(eventType: GlobalFinishEventType)
    }

    private val listeners = CopyOnWriteArrayList<FinishEventListener>()
    private var confirmPageShowing = false

    @JvmStatic
    fun setConfirmPageShowing(showing: Boolean) {
        confirmPageShowing = showing
    }

    @JvmStatic
    fun isConfirmPageShowing(): Boolean = confirmPageShowing

    @JvmStatic
    fun addListener(listener: FinishEventListener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: FinishEventListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun postFinishEvent(eventType: GlobalFinishEventType) {
        listeners.forEach { it.onFinishEvent(eventType) }
    }
}
