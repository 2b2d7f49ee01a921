// Stand-in for the audio-room media SDK (not served; the media engine is not rebuilt): a room holds
// the local participant the server's token names and those already in the room, and reports its
// changes as room events.
package client

import android.content.Context
import android.util.Base64
import events.RoomEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import media.MediaOptions
import org.json.JSONObject
import participant.LocalParticipant
import participant.Permission
import participant.RemoteParticipant

class RoomOptions

class ConnectOptions(val mediaOptions: MediaOptions = MediaOptions())

class EventSource {
    internal val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RoomEvent> get() = flow
}

class Room internal constructor(val localParticipant: LocalParticipant, val remoteParticipants: Map<String, RemoteParticipant>) {
    val eventSource = EventSource()

    private var connected = true

    /** Leaves the room; only the first call reports Disconnected, as a room left once stays left. */
    fun disconnect() {
        if (connected) eventSource.flow.tryEmit(RoomEvent.Disconnected)
        connected = false
    }
}

object RoomClient {
    /** Joins the room of a token: base64 of {"identity", "canSpeak", "metadata", "participants": [grants]} as the backend issues it. */
    suspend fun connect(context: Context, url: String, token: String, options: RoomOptions, connectOptions: ConnectOptions): Room {
        val grant = JSONObject(String(Base64.decode(token, Base64.NO_WRAP)))
        lateinit var room: Room
        val local = LocalParticipant(grant.getString("identity"), grant.optString("metadata", "{}"),
            Permission(grant.optBoolean("canSpeak"))) { room.eventSource.flow.tryEmit(it) }
        val others = LinkedHashMap<String, RemoteParticipant>()
        val inRoom = grant.optJSONArray("participants")
        for (i in 0 until (inRoom?.length() ?: 0)) {
            val p = inRoom!!.getJSONObject(i)
            others[p.getString("identity")] = RemoteParticipant(p.getString("identity"), p.optString("metadata", "{}"),
                Permission(p.optBoolean("canSpeak")))
        }
        room = Room(local, others)
        return room
    }
}
