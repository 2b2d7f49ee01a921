/*
 * Requests a community screen sends to ChannelsViewModel, one class per kind of request.
 * Constructors take nullable ids and expose them through orEmpty, so readers get "" instead of
 * null; ChannelDetailRequested.groupId is the one id passed on as given. Data classes compare by
 * value, the other classes by identity, so two requests with the same ids are not equal.
 */
package app.community.util

import app.chat.model.ReportMessageOrUser
import app.chat.model.RequestLinkPreview

/** What a community screen asks ChannelsViewModel for; missing ids are sent as "". */
sealed class ChannelAction {
    /**
     * Takes a non-null id, so it needs no orEmpty.
     */
    data class ChannelListRequested(val communityId: String) : ChannelAction()

    class ChannelDetailRequested(communityId: String?, val groupId: String?, channelId: String?) : ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
    }

    /** settings is the cursor: createdAt of the oldest loaded message, "" for the newest page. */
    class ChannelMessagesRequested(communityId: String?, channelId: String?, settings: String?) : ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
        val settings = settings.orEmpty()
    }

    class MessageRepliesRequested(
        communityId: String?, channelId: String?, threadId: String?, messageId: String?, val page: Long?,
    ) : ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
        val threadId = threadId.orEmpty()
        val messageId = messageId.orEmpty()
    }

    /**
     * query is kept as given; only the ids are normalised.
     */
    class MessageSuggestionsRequested(communityId: String?, channelId: String?, val query: String) : ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
    }

    /**
     * page and pageSize stay nullable; ApiService.getMembers leaves a null one out of the URL.
     */
    class ChannelMembersRequested(communityId: String?, channelId: String?, val page: Long?, val pageSize: Long?) :
        ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
    }

    class MentionsRequested(communityId: String?, channelId: String?, val query: String) : ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
    }

    /**
     * Carries only a channel id, with no community id.
     */
    class LoadChannel(channelId: String?) : ChannelAction() {
        val channelId = channelId.orEmpty()
    }

    data class UgcReasonsRequested(val type: String) : ChannelAction()

    class ReportMessageRequested(communityId: String?, channelId: String?, messageId: String?, val report: ReportMessageOrUser) :
        ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
        val messageId = messageId.orEmpty()
    }

    class ReportUserRequested(communityId: String?, channelKey: String?, val reportMessageOrUser: ReportMessageOrUser) :
        ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelKey = channelKey.orEmpty()
    }

    data class LinksPreviewRequested(val request: RequestLinkPreview) : ChannelAction()

    class ReadStatusRequested(communityId: String?, channelId: String?) : ChannelAction() {
        val communityId = communityId.orEmpty()
        val channelId = channelId.orEmpty()
    }

    /**
     * Singletons with no data: each dispatch reuses the same instance.
     */
    object EntitiesRequested : ChannelAction()

    object BlockedUsersRequested : ChannelAction()
}
