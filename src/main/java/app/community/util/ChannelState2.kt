package app.community.util

/** One emission of ChannelsViewModel: the one request it answers has its field set. */
data class ChannelState2(
    val blockedUsersState: BlockedUsersState? = null,
    val channelState: ChannelState? = null,
    val channelMainState: ChannelMainState? = null,
    val membersState: MembersState? = null,
    val membersResult: MembersResult? = null,
    val messageMainResponseResult: MessageMainResponseResult? = null,
    val messageMainResult: MessageMainResult? = null,
    val messageSuggestionsResult: MessageSuggestionsResult? = null,
    val recentFilesResult: RecentFilesResult? = null,
    val channelsResult: ChannelsResult? = null,
    val linksPreviewState: LinksPreviewState? = null,
    val ugcReasonsResult: UgcReasonsResult? = null,
) {
    val messagesState get() = messageMainResponseResult
    val repliesState get() = messageMainResult
    val suggestionsState get() = messageSuggestionsResult
    val result get() = channelsResult
    val reasonsResult get() = ugcReasonsResult
}
