/*
 * Backs a reminders screen by feeding reminderState from a RemindersLivedata source through a
 * mediator, mapping each ReminderResult to a Success list or Empty and pushing its badge count
 * out. Item actions change the message or session, then ask the livedata source to refresh one
 * item or the whole list. Highlight offsets and badge counts leave through rendezvous channels
 * exposed as flows, so each value waits for a collector and reaches only one.
 */
package com.belrozo.videobox.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.belrozo.videobox.livedata.RemindersLivedata
import com.belrozo.videobox.ptapp.IMProtos
import com.belrozo.videobox.ptapp.ZoomLogEventTracking
import com.belrozo.videobox.view.mm.MMMessageItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.MessengerHelper
import us.zoom.proguard.ReminderItem
import us.zoom.proguard.ReminderRepository
import us.zoom.proguard.ReminderResult
import us.zoom.proguard.UiState

class MMRemindersViewModel(
    private val reminderRepository: ReminderRepository,
    application: Application,
) : AndroidViewModel(application) {
    private val remindersLivedata =
        RemindersLivedata(application.applicationContext, reminderRepository)
    private val reminderState = MediatorLiveData<UiState<List<ReminderItem>>>()
    /**
     * Starts true and is set true again by setFilter; nothing here clears it, so callers read and
     * reset it through the getter and setter.
     */
    private var refreshPending = true

    /**
     * A Channel with no capacity is rendezvous, so send suspends until the flow is collected,
     * which is why every send runs in a viewModelScope coroutine.
     */
    private val highlightInput = Channel<Int>()
    val highlightFlow: Flow<Int> = highlightInput.receiveAsFlow()

    private val reminderInput = Channel<Int>()
    val reminderFlow: Flow<Int> = reminderInput.receiveAsFlow()

    private val badgeInput = Channel<Int>()
    val badgeFlow: Flow<Int> = badgeInput.receiveAsFlow()

    init {
        reminderState.value = UiState.Empty
        reminderState.addSource(remindersLivedata) { result -> publishResult(result) }
    }

    private fun publishResult(result: ReminderResult) {
        if (result.hasData()) {
            // postValue applies the change on the main thread, and several quick posts may
            // collapse into the last one.
            reminderState.postValue(UiState.Success(result.data()))
        } else {
            reminderState.postValue(UiState.Empty)
        }
        viewModelScope.launch {
            badgeInput.send(result.badgeCount())
        }
    }

    fun setFilter(filterType: RemindersLivedata.Companion.ReminderFilterType) {
        refreshPending = true
        remindersLivedata.setFilter(filterType)
    }

    /**
     * Only this item is marked and refreshed, unlike the no-argument overload, which reloads the
     * whole list.
     */
    fun markItemRead(item: MMMessageItem) {
        item.isRead = true
        remindersLivedata.refreshItem(item)
    }

    // After a voice message ends the list is reloaded, so its played and read state shows.
    fun markItemRead() = remindersLivedata.refresh()

    fun refreshReminders() = remindersLivedata.refresh()

    fun setStarred(message: MMMessageItem, star: Boolean) {
        // Returns without change if the messenger or session is missing or the star state already
        // matches, so only a real toggle refreshes the item.
        val zm = MessengerHelper.getZoomMessenger() ?: return
        val session = zm.getSessionById(message.sessionId) ?: return

        if (star) {
            if (zm.isStarMessage(message.sessionId, message.messageId)) return
            session.starMessage(message.messageId)
        } else {
            if (!zm.isStarMessage(message.sessionId, message.messageId)) return
            session.discardStarMessageForStarred(message.messageId)
        }

        remindersLivedata.refreshItem(message)
    }

    fun requestHighlight(sessionId: String, serverTime: Long) {
        if (sessionId.isBlank() || serverTime <= 0L) {
            return
        }
        viewModelScope.launch {
            // Wait for the unread count to be valid
            while (reminderRepository.getUnreadCount() < 0) {
                delay(DELAY_MS)
            }

            // Wait an extra second
            delay(DELAY_MS)

            // Show the highlight
            val reminderOffset = remindersLivedata.highlightReminder(sessionId, serverTime, true) ?: return@launch
            highlightInput.send(reminderOffset.toInt())
            delay(2000)
            // Remove the highlight again
            remindersLivedata.highlightReminder(
                sessionId,
                serverTime,
                false
            )
        }
    }

    fun setRefreshPending(value: Boolean) {
        refreshPending = value
    }

    fun getRefreshPending(): Boolean = refreshPending

    fun markReminderDone(reminderInfo: IMProtos.ReminderInfo): Boolean {
        // Logged before any check, so the event fires even when false is returned.
        ZoomLogEventTracking.eventTrackReminderDone(reminderInfo.getTimeout())
        if (!reminderRepository.hasReminder(reminderInfo.getSession(), reminderInfo.getSvrTime())) {
            return false
        }


        // Only a code of 0 counts as success, and a missing reminder also gives false.
        if (reminderRepository.finishReminder(reminderInfo.getSession(), reminderInfo.getSvrTime()) != 0) {
            return false
        }
        return true
    }

    fun getReminderStatus(reminderInfo: IMProtos.ReminderInfo): Int? {
        return reminderRepository.getReminderStatus(reminderInfo.getSession(), reminderInfo.getSvrTime())
    }

    fun updateItem(item: MMMessageItem? = null) {
        remindersLivedata.updateItem(item)
    }

    fun getReminderState(): MediatorLiveData<UiState<List<ReminderItem>>> = reminderState
    fun isRemindersEnabled(): Boolean = reminderRepository.getReminderEnabledState()
    fun getReminderCount(): Int = reminderRepository.getReminderCount()

    companion object {
        private const val DELAY_MS = 1000L
    }
}
