package app.community.util

import app.chat.model.ReportMessageOrUser
import app.chat.model.RequestLinkPreview
import app.network.ApiClient
import app.network.ApiService

/**
 * Repository pattern that abstracts access to data sources.
 */
object ChannelRepository {

    /**
     * Each call asks ApiClient for its client again, so no service instance is held here.
     */
    suspend fun getCurrentUser() =
        ApiClient.getClient().create(ApiService::class.java).getCurrentUser()

    suspend fun getChannelMain(channelList: String) =
        ApiClient.getClient().create(ApiService::class.java).getChannelMain(channelList)

    suspend fun getChannel(channelId: String, sort: String) =
        ApiClient.getClient().create(ApiService::class.java).getChannel(channelId, sort)

    /**
     * limit and offset may be null and are forwarded unchanged.
     */
    suspend fun getMembers(channelId: String, channelTitle: String, limit: Long?, offset: Long?) =
        ApiClient.getClient().create(ApiService::class.java).getMembers(channelId, channelTitle, limit, offset)

    /**
     * Unlike the other calls this uses getClientOrNull, so it returns null instead of failing when
     * no client exists; callers must handle null.
     */
    suspend fun getBlockedUsers() =
        ApiClient.getClientOrNull()?.create(ApiService::class.java)?.getBlockedUsers()

    suspend fun getUserSummary(userId: String) =
        ApiClient.getClient().create(ApiService::class.java).getUserSummary(userId)

    suspend fun searchMessages(searchCriteria: RequestLinkPreview) =
        ApiClient.getClient().create(ApiService::class.java).searchMessages(searchCriteria)

    suspend fun getChannelEntries(channelId: String, sort: String, channelMessagesMainUrl: String) =
        ApiClient.getClient().create(ApiService::class.java).getChannelEntries(channelId, sort, channelMessagesMainUrl)

    /**
     * limit is passed by name and the rest by position, so their order must match
     * ApiService.updateChannel.
     */
    suspend fun updateChannel(channelId: String, channelTitle: String, sort: String, channelMessagesMainUrl: String, limit: Long?) =
        ApiClient.getClient().create(ApiService::class.java).updateChannel(channelId, channelTitle, sort, channelMessagesMainUrl, limit = limit)

    /**
     * isChannelMuted is a String, not a Boolean, and is sent exactly as given.
     */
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
}
