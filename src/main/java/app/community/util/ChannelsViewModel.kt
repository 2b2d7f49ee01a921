/*
 * Turns each ChannelAction from the screen into one repository call and publishes the outcome as a
 * new ChannelState2 through setState. handleViewEvent hands the event to the base class, then
 * dispatches to a private method. Each private method first publishes a placeholder for its own
 * state field, launches a coroutine in viewModelScope, awaits the ApiResponse, and publishes
 * either a success wrapping the cast payload or an error wrapping ApiError(response). Every
 * published state names one field only, so the others take ChannelState2's defaults. Requests are
 * neither cancelled nor ordered against each other, so when two calls write the same field,
 * whichever finishes last is what observers see.
 */
package app.community.util

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.chat.model.BlockedUserList
import app.chat.model.ChannelList
import app.chat.model.ChannelMembers
import app.chat.model.ChannelMessages
import app.chat.model.ChannelModel
import app.chat.model.ChannelStatus
import app.chat.model.ChannelsResponse
import app.chat.model.Mention
import app.chat.model.RecentFilesMainResponse
import app.chat.model.ReportMessageOrUser
import app.chat.model.RequestLinkPreview
import app.chat.model.UGCResponseModel
import app.community.error.ApiError
import app.community.network.ApiResponse
import kotlinx.coroutines.launch

/**
 * The type arguments bind the base class to ChannelState2 as the published state and to
 * ChannelAction as the accepted event. handleViewEvent is the only non-private member declared
 * here.
 */
class ChannelsViewModel(application: Application) :
    BaseViewModel<ChannelState2, ChannelAction>(application) {
    /**
     * Log tag; only fetchMessageReplies writes with it.
     */
    private val tag = "MainVM"
    /**
     * ChannelRepository is referenced, not constructed, so every call in this class goes through
     * that one shared object.
     */
    private val repository = ChannelRepository

    /**
     * Loads the block list; it takes no identifiers, so the repository must supply any community
     * context itself.
     */
    private fun fetchBlockedUsers() {
        // Idle replaces any earlier success or error in this field while the request is running.
        setState(ChannelState2(blockedUsersState = BlockedUsersState.BlockedUsersIdle))
        viewModelScope.launch {
            // A null from getBlockedUsers is mapped to Failure(0, "no community session"), so the
            // Failure branch reports it like any other error instead of the when having no match.
            when (val response: ApiResponse<*> = repository.getBlockedUsers() ?: ApiResponse.Failure(0, "no community session")) {
                is ApiResponse.Success -> {
                    // The cast is checked only at run time. A Success carrying anything other than
                    // a BlockedUserList throws ClassCastException inside the coroutine, and
                    // nothing is published for that request.
                    val result = response.data as BlockedUserList
                    setState(
                        ChannelState2(blockedUsersState = BlockedUsersState.BlockedUsersSuccess(result))
                    )
                }

                is ApiResponse.Failure -> setState(
                    ChannelState2(blockedUsersState = BlockedUsersState.BlockedUsersError(ApiError(response)))
                )
            }
        }
    }

    /**
     * Loads one channel by community and channel id into channelState.
     */
    private fun fetchChannelDetail(communityId: String, channelId: String) {
        setState(ChannelState2(channelState = ChannelState.ChannelIdle))
        viewModelScope.launch {
            // The ReadStatusRequested branch also writes channelState. A read mark that finishes
            // after this call therefore replaces its result, and the reverse holds too.
            when (val response: ApiResponse<*> = repository.getChannel(communityId, channelId)) {
                is ApiResponse.Success -> {
                    // The cast targets a non-null type, so a Success with null data throws a
                    // NullPointerException rather than publishing ChannelSuccess(null).
                    val result: ChannelModel = response.data as ChannelModel
                    setState(
                        ChannelState2(channelState = ChannelState.ChannelSuccess(result))
                    )
                }


                is ApiResponse.Failure -> setState(
                    ChannelState2(channelState = ChannelState.ChannelError(ApiError(response)))
                )
            }
        }
    }

    /**
     * Loads the community's channel list into channelMainState, using the same Idle, then Success
     * or Error pattern.
     */
    private fun fetchChannelList(communityId: String) {
        setState(ChannelState2(channelMainState = ChannelMainState.ChannelMainIdle))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.getChannelMain(communityId)) {
                is ApiResponse.Success -> {
                    val result = response.data as ChannelList
                    setState(
                        ChannelState2(channelMainState = ChannelMainState.ChannelMainSuccess(result))
                    )
                }


                is ApiResponse.Failure -> setState(
                    ChannelState2(channelMainState = ChannelMainState.ChannelMainError(ApiError(response)))
                )
            }
        }
    }

    /**
     * page and pageSize are passed through unchanged, null included; any defaulting is left to the
     * repository.
     */
    private fun fetchChannelMembers(
        communityId: String,
        channelId: String,
        page: Long?,
        pageSize: Long?
    ) {
        // Each page request resets membersState to Idle first. A screen that appends pages has to
        // keep the earlier pages itself, because this state holds only the latest page.
        setState(ChannelState2(membersState = MembersState.MembersIdle))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.getMembers(
                communityId,
                channelId,
                page,
                pageSize
            )) {
                is ApiResponse.Success -> {
                    val result: ChannelMembers = response.data as ChannelMembers
                    setState(
                        ChannelState2(membersState = MembersState.MembersSuccess(result))
                    )
                }


                is ApiResponse.Failure -> setState(
                    ChannelState2(membersState = MembersState.MembersError(ApiError(response)))
                )
            }
        }
    }

    /**
     * Sends the settings string through updateChannelSettings and expects the reply as
     * ChannelMessages.
     */
    private fun fetchChannelMessages(communityId: String, channelId: String, settings: String) {
        setState(ChannelState2(messageMainResponseResult = MessageMainResponseResult.Empty))
        viewModelScope.launch {
            // The result goes to messageMainResponseResult, a different field from the
            // messageMainResult used for replies. Loading one therefore never overwrites the
            // other.
            when (val response: ApiResponse<*> = repository.updateChannelSettings(
                communityId,
                channelId,
                settings
            )) {
                is ApiResponse.Success -> {
                    val result: ChannelMessages = response.data as ChannelMessages
                    setState(
                        ChannelState2(messageMainResponseResult = MessageMainResponseResult.Success(result))
                    )
                }


                is ApiResponse.Failure -> setState(
                    ChannelState2(messageMainResponseResult = MessageMainResponseResult.Error(ApiError(response)))
                )
            }
        }
    }

    /**
     * Forwards the query to getChannelEntries and publishes the matches in membersResult, which is
     * separate from the membersState used by the member list.
     */
    private fun fetchMentions(communityId: String, channelId: String, query: String) {
        setState(ChannelState2(membersResult = MembersResult.Empty))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.getChannelEntries(
                communityId,
                channelId,
                query
            )) {
                is ApiResponse.Success -> {
                    // Only the List type is checked at run time. The element type is erased, so a
                    // list holding non-Mention items passes here and fails later, where an element
                    // is read as a Mention.
                    val result = response.data as List<Mention>
                    setState(ChannelState2(membersResult = MembersResult.Success(result)))
                }

                is ApiResponse.Failure -> setState(
                    ChannelState2(membersResult = MembersResult.Error(ApiError(response)))
                )
            }
        }
    }

    /**
     * threadId, messageId and page identify the reply page. All of them go to updateChannel
     * unchanged.
     */
    private fun fetchMessageReplies(
        communityId: String,
        channelId: String,
        threadId: String,
        messageId: String,
        page: Long?
    ) {
        Log.d(tag, "fetchMessageReplies: $messageId")
        // The Empty value is published before the request, so a failed or slow request never
        // leaves an older thread's replies showing as current.
        setState(ChannelState2(messageMainResult = MessageMainResult.Empty))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.updateChannel(
                communityId, channelId, threadId, messageId, page
            )) {
                is ApiResponse.Success -> {
                    val messages: ChannelMessages = response.data as ChannelMessages
                    setState(
                        ChannelState2(
                            messageMainResult = MessageMainResult.Success(messages)
                        )
                    )
                }

                is ApiResponse.Failure -> setState(
                    ChannelState2(messageMainResult = MessageMainResult.Error(ApiError(response)))
                )
            }
        }
    }

    /**
     * Asks getChannelStatus with the query and publishes the result in messageSuggestionsResult.
     */
    private fun fetchMessageSuggestions(communityId: String, channelId: String, query: String) {
        setState(ChannelState2(messageSuggestionsResult = MessageSuggestionsResult.Empty))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.getChannelStatus(
                communityId,
                channelId,
                query
            )) {
                is ApiResponse.Success -> {
                    // This is the only nullable cast in the class. A Success with null data
                    // becomes Success(null), so consumers must handle a null suggestion result.
                    val result: ChannelStatus? = response.data as ChannelStatus?
                    setState(
                        ChannelState2(
                            messageSuggestionsResult = MessageSuggestionsResult.Success(
                                result
                            )
                        )
                    )
                }

                is ApiResponse.Failure -> setState(
                    ChannelState2(messageSuggestionsResult = MessageSuggestionsResult.Error(ApiError(response)))
                )
            }
        }
    }

    /**
     * Keyed only by channelId. The reply comes from getUserSummary and is expected as a
     * RecentFilesMainResponse.
     */
    private fun fetchRecentFiles(channelId: String) {
        setState(ChannelState2(recentFilesResult = RecentFilesResult.Empty))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.getUserSummary(channelId)) {
                is ApiResponse.Success -> {
                    val result = response.data as RecentFilesMainResponse
                    setState(
                        ChannelState2(recentFilesResult = RecentFilesResult.Success(result))
                    )
                }


                is ApiResponse.Failure -> setState(
                    ChannelState2(recentFilesResult = RecentFilesResult.Error(ApiError(response)))
                )
            }
        }
    }

    private fun getEntities() {
        // The placeholder here is ChannelsResult.Failure, with no payload. An actual error arrives
        // as ChannelsResult.Failed carrying the ApiError, so observers need to tell the two names
        // apart.
        setState(ChannelState2(channelsResult = ChannelsResult.Failure))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.getCurrentUser()) {
                is ApiResponse.Success -> {
                    val result = response.data as ChannelsResponse
                    setState(ChannelState2(channelsResult = ChannelsResult.Loaded(result)))
                }


                is ApiResponse.Failure -> setState(
                    ChannelState2(channelsResult = ChannelsResult.Failed(ApiError(response)))
                )
            }
        }
    }

    /**
     * Passes the request object to searchMessages. The state passes from Loading to Loaded or
     * Failed.
     */
    private fun getLinksPreview(data: RequestLinkPreview) {
        setState(ChannelState2(linksPreviewState = LinksPreviewState.Loading))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.searchMessages(data)) {
                is ApiResponse.Success -> {
                    // Any ArrayList passes this cast whatever its elements are. A List of another
                    // implementation type throws ClassCastException here.
                    val result: ArrayList<*> = response.data as ArrayList<*>
                    setState(ChannelState2(linksPreviewState = LinksPreviewState.Loaded(result)))
                }

                is ApiResponse.Failure -> setState(
                    ChannelState2(linksPreviewState = LinksPreviewState.Failed(ApiError(response)))
                )
            }
        }
    }

    /**
     * Forwards the type string to deleteEntry and expects a UGCResponseModel back.
     */
    private fun getUgcReasons(type: String) {
        setState(ChannelState2(ugcReasonsResult = UgcReasonsResult.Empty))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.deleteEntry(type)) {
                is ApiResponse.Success -> {
                    val result = response.data as UGCResponseModel
                    setState(ChannelState2(ugcReasonsResult = UgcReasonsResult.Success(result)))
                }

                is ApiResponse.Failure -> setState(
                    ChannelState2(ugcReasonsResult = UgcReasonsResult.Error(ApiError(response)))
                )
            }
        }
    }

    /**
     * Submits a report for one message. The outcome lands in ugcReasonsResult, the same field
     * getUgcReasons fills.
     */
    private fun reportMessage(
        communityId: String,
        channelId: String,
        messageId: String,
        body: ReportMessageOrUser
    ) {
        // The reasons list, a message report and a user report all write ugcReasonsResult.
        // Whichever of them finishes last decides what the field holds, so a report can replace a
        // loaded reasons list.
        setState(ChannelState2(ugcReasonsResult = UgcReasonsResult.Empty))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.createEntry(
                communityId,
                channelId,
                messageId,
                body
            )) {
                is ApiResponse.Success -> {
                    val result = response.data as UGCResponseModel
                    setState(ChannelState2(ugcReasonsResult = UgcReasonsResult.Success(result)))
                }


                is ApiResponse.Failure -> setState(
                    ChannelState2(ugcReasonsResult = UgcReasonsResult.Error(ApiError(response)))
                )
            }
        }
    }

    /**
     * Reports a user within a community through createItem, using the same Empty, then Success or
     * Error sequence on ugcReasonsResult.
     */
    private fun reportUser(communityId: String, userId: String, body: ReportMessageOrUser) {
        setState(ChannelState2(ugcReasonsResult = UgcReasonsResult.Empty))
        viewModelScope.launch {
            when (val response: ApiResponse<*> = repository.createItem(
                communityId,
                userId,
                body
            )) {
                is ApiResponse.Success -> {
                    val result = response.data as UGCResponseModel
                    setState(ChannelState2(ugcReasonsResult = UgcReasonsResult.Success(result)))
                }

                is ApiResponse.Failure -> setState(
                    ChannelState2(ugcReasonsResult = UgcReasonsResult.Error(ApiError(response)))
                )
            }
        }
    }

    /**
     * Dispatches each action to one request. Every branch returns as soon as its coroutine is
     * launched, so results arrive later through setState.
     */
    override fun handleViewEvent(viewEvent: ChannelAction) {
        // The event goes to the base class before any request starts.
        super.handleEvent(viewEvent)

        when (viewEvent) {
            is ChannelAction.ChannelListRequested -> {
                fetchChannelList(viewEvent.communityId)
            }

            is ChannelAction.ChannelDetailRequested -> {
                fetchChannelDetail(viewEvent.communityId, viewEvent.channelId)
            }

            is ChannelAction.ChannelMessagesRequested -> {
                fetchChannelMessages(
                    viewEvent.communityId,
                    viewEvent.channelId,
                    viewEvent.settings
                )
            }

            is ChannelAction.MessageRepliesRequested -> {
                fetchMessageReplies(
                    viewEvent.communityId,
                    viewEvent.channelId,
                    viewEvent.threadId,
                    viewEvent.messageId,
                    viewEvent.page
                )
            }

            is ChannelAction.MessageSuggestionsRequested -> {
                fetchMessageSuggestions(
                    viewEvent.communityId,
                    viewEvent.channelId,
                    viewEvent.query
                )
            }

            is ChannelAction.ChannelMembersRequested -> {
                fetchChannelMembers(
                    viewEvent.communityId,
                    viewEvent.channelId,
                    viewEvent.page,
                    viewEvent.pageSize
                )
            }

            is ChannelAction.MentionsRequested -> {
                fetchMentions(viewEvent.communityId, viewEvent.channelId, viewEvent.query)
            }

            is ChannelAction.LoadChannel -> {
                // LoadChannel triggers only the recent-files request for the channel, not a
                // channel detail fetch.
                fetchRecentFiles(viewEvent.channelId)
            }

            is ChannelAction.UgcReasonsRequested -> {
                getUgcReasons(viewEvent.type)
            }

            is ChannelAction.ReportMessageRequested -> {
                reportMessage(
                    viewEvent.communityId,
                    viewEvent.channelId,
                    viewEvent.messageId,
                    viewEvent.report
                )
            }

            is ChannelAction.ReportUserRequested -> {
                // The event's channelKey fills the userId parameter of reportUser.
                reportUser(viewEvent.communityId, viewEvent.channelKey, viewEvent.reportMessageOrUser)
            }

            is ChannelAction.LinksPreviewRequested -> {
                getLinksPreview(viewEvent.request)
            }

            is ChannelAction.ReadStatusRequested -> {
                // The read mark answers the channel as it stands; the message screen loads from it.
                viewModelScope.launch {
                    (repository.markRead(viewEvent.communityId, viewEvent.channelId) as? ApiResponse.Success)?.data?.let {
                        // Only a Success with non-null data publishes anything. A failure or null
                        // payload is dropped without an error state, and no placeholder is
                        // published beforehand, so channelState keeps its previous value in that
                        // case.
                        setState(ChannelState2(channelState = ChannelState.ChannelSuccess(it)))
                    }
                }
            }

            is ChannelAction.EntitiesRequested -> {
                // Loads ChannelsResponse through getCurrentUser.
                getEntities()
            }

            is ChannelAction.BlockedUsersRequested -> {
                // Refreshes the block list. A null from the repository surfaces as a code-0
                // failure.
                fetchBlockedUsers()
            }
        }
    }
}
