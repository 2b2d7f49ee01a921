/*
 * Wraps the chat API for the community channel screens. Most methods are suspend functions that
 * create an ApiService from ApiClient on each call and return its result as is, so errors are left
 * to the caller. The audio room and group channel methods instead enqueue Retrofit calls and
 * report back through the small callback interfaces via the Done adapter. The object also holds
 * one piece of shared state, the active channel, which setActiveChannel writes and isActiveChannel
 * reads.
 */
package app.community.util

import android.content.Context
import androidx.lifecycle.LiveData
import app.chat.model.AudioRoom
import app.chat.model.ChannelModel
import app.chat.model.Mention
import app.chat.model.ReportMessageOrUser
import app.chat.model.RequestLinkPreview
import app.community.network.ApiClient
import app.community.network.ApiService
import app.core.AppCore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import state.AudioRoomState

/**
 * Repository pattern that abstracts access to data sources.
 */
object ChannelRepository {

    /**
     * No service is cached here, so each call below uses whatever client getClient returns at that
     * moment.
     */
    suspend fun getCurrentUser() =
        ApiClient.getClient().create(ApiService::class.java).getCurrentUser()

    suspend fun getChannelMain(channelList: String) =
        ApiClient.getClient().create(ApiService::class.java).getChannelMain(channelList)

    suspend fun getChannel(channelId: String, sort: String) =
        ApiClient.getClient().create(ApiService::class.java).getChannel(channelId, sort)

    suspend fun getMembers(channelId: String, channelTitle: String, limit: Long?, offset: Long?) =
        ApiClient.getClient().create(ApiService::class.java).getMembers(channelId, channelTitle, limit, offset)

    /**
     * Unlike the others, this uses getClientOrNull and safe calls, so when there is no client the
     * result is null and no request is made.
     */
    suspend fun getBlockedUsers() =
        ApiClient.getClientOrNull()?.create(ApiService::class.java)?.getBlockedUsers()

    suspend fun getUserSummary(userId: String) =
        ApiClient.getClient().create(ApiService::class.java).getUserSummary(userId)

    suspend fun searchMessages(searchCriteria: RequestLinkPreview) =
        ApiClient.getClient().create(ApiService::class.java).searchMessages(searchCriteria)

    suspend fun getChannelEntries(channelId: String, sort: String, channelMessagesMainUrl: String) =
        ApiClient.getClient().create(ApiService::class.java).getChannelEntries(channelId, sort, channelMessagesMainUrl)

    suspend fun updateChannel(channelId: String, channelTitle: String, sort: String, channelMessagesMainUrl: String, limit: Long?) =
        ApiClient.getClient().create(ApiService::class.java).updateChannel(channelId, channelTitle, sort, channelMessagesMainUrl, limit = limit)

    suspend fun updateChannelSettings(channelNotificationId: String, isChannelMuted: String, channelSettingsUrl: String) =
        ApiClient.getClient().create(ApiService::class.java).updateChannelSettings(channelNotificationId, isChannelMuted, channelSettingsUrl)

    suspend fun getChannelStatus(channelStatusId: String, channelId: String, channelStatusUrl: String) =
        ApiClient.getClient().create(ApiService::class.java).getChannelStatus(channelStatusId, channelId, channelStatusUrl)

    suspend fun deleteEntry(entryId: String) =
        ApiClient.getClient().create(ApiService::class.java).deleteEntry(entryId)

    suspend fun createEntry(entryId: String, entryType: String, entryTypeChannelId: String, reportUserReq: ReportMessageOrUser) =
        ApiClient.getClient().create(ApiService::class.java).createEntry(entryId, entryType, entryTypeChannelId, reportUserReq)

    suspend fun createItem(channelId: String, entriesMessageUrl: String, reportUserReq: ReportMessageOrUser) =
        ApiClient.getClient().create(ApiService::class.java).createItem(channelId, entriesMessageUrl, reportUserReq)

    /**
     * First is the community id and second the channel id; it is null until setActiveChannel runs,
     * and only the channel id is ever compared.
     */
    private var activeChannel: Pair<String?, String?>? = null

    /** The channel on screen: its messages count as read. */
    fun setActiveChannel(communityId: String?, channelId: String?) {
        activeChannel = Pair(communityId, channelId)
    }

    /**
     * False for a null id or before any channel was set; a channel with the same id in another
     * community also matches, since the community is not checked.
     */
    fun isActiveChannel(channelId: String?) = channelId != null && activeChannel?.second == channelId

    suspend fun markRead(communityId: String, channelId: String) =
        ApiClient.getClient().create(ApiService::class.java).markRead(communityId, channelId)

    /**
     * Returns the shared AudioRoomState LiveData itself, so every observer sees the same status
     * updates.
     */
    fun getRoomState(): LiveData<AudioRoomState.Status> = AudioRoomState.state

    /** Hands the current user to the listener once the app may record audio (it opens the audio room). */
    fun requestRecordingAccess(listener: OnMemberClickListener) {
        // The listener is called at once on the caller's thread; role is 1 only when the holder's
        // role is exactly "admin", and null otherwise, including when there is no holder.
        listener.onMemberClick(Mention(uuid = AppCore.getUserId(), name = AppCore.holder?.userName,
            role = if (AppCore.holder?.role == "admin") 1 else null))
    }

    /** The channels of a group that appeared since the drawer loaded. */
    fun fetchGroupChannels(groupId: String?, callback: ChannelsCallback) =
        ApiClient.getClient().create(ApiService::class.java).getGroupChannels(groupId.orEmpty())
            .enqueue(Done { it?.let(callback::onChannelsLoaded) })

    /** Joins, or for an admin starts, the channel's audio room. */
    fun getAudioRoom(context: Context, groupId: String?, channelId: String?, callback: RoomCallback) =
        ApiClient.getClient().create(ApiService::class.java).joinAudioRoom(groupId.orEmpty(), channelId.orEmpty())
            .enqueue(Done { it?.let(callback::onRoomLoaded) })

    /** Ends the channel's audio room. */
    fun leave(groupId: String?, channelId: String?, callback: LeaveCallback) =
        ApiClient.getClient().create(ApiService::class.java).endAudioRoom(groupId.orEmpty(), channelId.orEmpty())
            .enqueue(Done { callback.onComplete() })

    /**
     * Adapts a Retrofit Callback to one lambda: a 2xx response passes its body, while an error
     * status or a network failure both pass null. fetchGroupChannels and getAudioRoom drop the
     * null with let, so their callbacks never fire on failure, whereas leave ignores the value and
     * always calls onComplete.
     */
    private class Done<T>(private val then: (T?) -> Unit) : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = then(if (response.isSuccessful) response.body() else null)
        override fun onFailure(call: Call<T>, t: Throwable) = then(null)
    }

    interface OnMemberClickListener {
        fun onMemberClick(member: Mention)
    }

    /**
     * Receives the list only when the group request succeeds with a body; a null groupId is sent
     * as an empty string.
     */
    interface ChannelsCallback {
        fun onChannelsLoaded(channels: ArrayList<ChannelModel>)
    }

    interface RoomCallback {
        fun onRoomLoaded(audioRoom: AudioRoom)
    }

    interface LeaveCallback {
        fun onComplete()
    }
}
