/*
 * Turns the room's event flow into calls on AudioRoomsActivity: joinRoomEvents collects the flow
 * with one instance, and each event is matched by type and passed to the activity's internal
 * methods. Connection events toggle the reconnecting banner and the connected flag, and a
 * disconnect closes the screen through the back button. Participant join, leave and change events
 * update the two lists and the count, while active-speaker changes trigger the per-row callbacks.
 */
package com.community.activities

import android.util.Log
import events.RoomEvent
import kotlinx.coroutines.flow.FlowCollector
import app.utils.AppSession
import app.utils.SessionStore

class RoomEventCollector(private val activity: AudioRoomsActivity): FlowCollector<RoomEvent> {

    override suspend fun emit(value: RoomEvent) {
        val event = value
        // FrequentUpdate is left out of the log and otherwise ignored.
        if (event !is RoomEvent.FrequentUpdate) {
            Log.d(activity.tag, "onRoomJoined: $event")
        }
        if (event is RoomEvent.Reconnected || event is RoomEvent.ConnectionRestored) {
            activity.hideReconnecting()
        } else if (event is RoomEvent.Reconnecting ) {
            // connected is cleared before the banner appears, so departures reported during the
            // reconnect are not applied to the lists.
            activity.connected = false
            activity.showReconnecting()
        } else if (event is RoomEvent.Disconnected) {
            AppSession.toast(activity, "Disconnected")
            // Goes through the back button's handler, which disconnects and finishes the activity.
            activity.binding.imageButtonBack.performClick()
        } else if (event is RoomEvent.FrequentUpdate || event is RoomEvent.StatusUpdate) {
            //do nothing
        } else if (event is RoomEvent.ParticipantDisconnected) {
            activity.removeParticipantFromAdapters(event.participant)
            activity.updateParticipantCount()
        } else if (event is RoomEvent.ParticipantConnected) {
            activity.addParticipantToAdapters(event.participant)
            activity.updateParticipantCount()
        } else if (event is RoomEvent.ParticipantUpdated) {
            activity.updateParticipantInAdapters(event.participant)
        } else if (event is RoomEvent.ParticipantStateChanged) {
            activity.updateParticipantInAdapters(event.participant)
        } else if (event is RoomEvent.ParticipantMediaChanged) {
            activity.updateParticipantInAdapters(event.participant)
        } else if (event is RoomEvent.ActiveSpeakersChanged) {
            Log.d(activity.tag ,"ActiveSpeakersChanged: " + event.speakers.size)
            // event.speakers is used only for logging; every participant found in the speaker
            // list, local or remote, gets its callback. Example: local user at index 0 and remote
            // A at index 2 invoke callbacks[0] and callbacks[2]; listeners give index -1 and are
            // skipped.
            try {
                val localParticipant = SessionStore.current()?.localParticipant
                localParticipant?.let { local ->
                    val speakerIndex = activity.speakerAdapter?.getParticipants?.indexOfFirst { it.identity == local.identity }?: -1
                    if (speakerIndex >= 0) {
                        activity.callbacks[speakerIndex]?.invoke(local)
                    }
                }
                SessionStore.current()?.remoteParticipants?.forEach { participant ->
                    val speakerIndex =
                        activity.speakerAdapter?.getParticipants?.indexOfFirst { it.identity == participant.value.identity } ?: -1
                    if (speakerIndex >= 0) {
                        activity.callbacks[speakerIndex]?.invoke(participant.value)
                    }
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
