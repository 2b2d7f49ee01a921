package app.community.util

/**
 * One emission of ChannelsViewModel: the one request it answers has its field set; the others are
 * null, or idle for the blocked users and the channel list.
 */
data class ChannelState2(
    val blockedUsersState: BlockedUsersState = BlockedUsersState.BlockedUsersIdle,
    val channelState: ChannelState? = null,
    val channelMainState: ChannelMainState = ChannelMainState.ChannelMainIdle,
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
