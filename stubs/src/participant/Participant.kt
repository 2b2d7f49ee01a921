// Stand-in for the audio-room media SDK's participants (see client.RoomClient).
package participant

import events.RoomEvent

class Permission(val canSpeak: Boolean)

open class Participant(val identity: String, val metadata: String, val permission: Permission?) {
    val id get() = identity
    open val isLocal = false
    var isMuted = true
        protected set
}

class RemoteParticipant(identity: String, metadata: String, permission: Permission?) : Participant(identity, metadata, permission)

class LocalParticipant internal constructor(
    identity: String, metadata: String, permission: Permission?, private val report: (RoomEvent) -> Unit,
) : Participant(identity, metadata, permission) {
    override val isLocal = true
    var cameraEnabled = false
        private set

    suspend fun setMicrophoneMuted(muted: Boolean) {
        if (isMuted == muted) return
        isMuted = muted
        report(RoomEvent.ParticipantMediaChanged(this))
    }

    suspend fun setCameraEnabled(enabled: Boolean) {
        cameraEnabled = enabled
    }
}
