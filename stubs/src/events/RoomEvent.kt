// Stand-in for the audio-room media SDK's room events (see client.RoomClient).
package events

import participant.Participant
import participant.RemoteParticipant

sealed class RoomEvent {
    object Reconnecting : RoomEvent()
    object Reconnected : RoomEvent()
    object ConnectionRestored : RoomEvent()
    object Disconnected : RoomEvent()
    object FrequentUpdate : RoomEvent()
    object StatusUpdate : RoomEvent()
    class ParticipantConnected(val participant: Participant) : RoomEvent()
    class ParticipantDisconnected(val participant: RemoteParticipant) : RoomEvent()
    class ParticipantUpdated(val participant: Participant) : RoomEvent()
    class ParticipantStateChanged(val participant: Participant) : RoomEvent()
    class ParticipantMediaChanged(val participant: Participant) : RoomEvent()
    class ActiveSpeakersChanged(val speakers: List<Participant>) : RoomEvent()
}
