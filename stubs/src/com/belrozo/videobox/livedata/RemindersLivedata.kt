// Stand-in for the meeting module's reminder list live data (not available): the reminders of the
// reminder store that the chosen filter selects (past: fallen due), with the count of reminders whose
// messages are gone; reloaded while observed whenever the store changes.
package com.belrozo.videobox.livedata

import android.content.Context
import androidx.lifecycle.LiveData
import com.belrozo.videobox.view.mm.MMMessageItem
import us.zoom.proguard.ReminderItem
import us.zoom.proguard.ReminderRepository
import us.zoom.proguard.ReminderResult

class RemindersLivedata(
    private val context: Context,
    private val repository: ReminderRepository,
) : LiveData<ReminderResult>() {
    companion object {
        enum class ReminderFilterType { All, Upcoming, Past }
    }

    private var filter = ReminderFilterType.All
    private var shown: List<ReminderItem> = emptyList()
    private var highlighted: Pair<String, Long>? = null

    private val onRemindersChanged = Runnable { refresh() }

    override fun onActive() {
        repository.addListener(onRemindersChanged)
        refresh()
    }

    override fun onInactive() = repository.removeListener(onRemindersChanged)

    fun setFilter(filterType: ReminderFilterType) {
        filter = filterType
        refresh()
    }

    fun refresh() {
        val selected = repository.reminders.filter {
            when (filter) {
                ReminderFilterType.All -> true
                ReminderFilterType.Upcoming -> !repository.isDue(it)
                ReminderFilterType.Past -> repository.isDue(it)
            }
        }
        shown = selected.filter { it.messageItem != null }
        postValue(ReminderResult(shown, selected.size - shown.size))
    }

    fun refreshItem(item: MMMessageItem?) = refresh()

    fun updateItem(item: MMMessageItem?) = refresh()

    /** The list position of the reminder, or null when the list doesn't show it. */
    fun highlightReminder(sessionId: String, serverTime: Long, highlight: Boolean): Long? {
        val index = shown.indexOfFirst { it.reminderInfo.session == sessionId && it.reminderInfo.svrTime == serverTime }
        if (index < 0) return null
        highlighted = if (highlight) sessionId to serverTime else null
        return index.toLong()
    }

    fun getHighlighted(): Pair<String, Long>? = highlighted
}
