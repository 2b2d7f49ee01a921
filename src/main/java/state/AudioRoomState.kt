package state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.AppCore

/** Whether the user is in an audio room, as the community toolbar shows it (live, or startable by an admin). */
object AudioRoomState {
    data class Status(val isLive: Boolean?, val role: String?)

    private val status = MutableLiveData(Status(false, AppCore.holder?.role))

    val state: LiveData<Status> get() = status

    fun setActive(active: Boolean) {
        status.value = Status(active, AppCore.holder?.role)
    }
}
