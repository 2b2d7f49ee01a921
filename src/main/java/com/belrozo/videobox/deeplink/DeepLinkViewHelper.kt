/*
 * Decides whether a session or message may be deep-linked, builds the menu entry for the link
 * action, copies a newly made link to the clipboard and turns private-channel join events into
 * chat messages. The eligibility checks look up the messenger through MessengerHelper on every
 * call and ask its deepLinkManager, returning false whenever the messenger or a needed argument is
 * missing. initialize stores one DeepLinkRepository in shared companion state and starts four
 * collectors, one per event flow. Each collector writes a message through ChatInfoRepository and
 * posts a DeepLinkMessageUpdateEvent on EventBus when that write reports true. releaseRepository
 * clears the stored repository, and only after that can a later initialize take effect.
 */
package com.belrozo.videobox.deeplink

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import org.greenrobot.eventbus.EventBus
import com.belrozo.videobox.ptapp.DeepLinkV2ManagerUI
import com.belrozo.videobox.ptapp.IMProtos
import com.belrozo.videobox.view.mm.MMChatsListView
import com.belrozo.videobox.view.mm.MMMessageItem
import com.belrozo.videobox.view.mm.MMZoomGroup
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import us.zoom.proguard.ChatInfoRepository
import us.zoom.proguard.ClickUtils
import us.zoom.proguard.DeepLinkMessageUpdateEvent
import us.zoom.proguard.DeepLinkRepository
import us.zoom.proguard.DeepLinkSettingsRepository
import us.zoom.proguard.IconSpanItem
import us.zoom.proguard.MenuListItem
import us.zoom.proguard.MessengerFeatureUtils
import us.zoom.proguard.MessengerHelper
import us.zoom.proguard.SessionInfo
import us.zoom.proguard.StringUtils
import us.zoom.proguard.ZmToastUtils
import us.zoom.videomeetings.R

/**
 * Holds no instance state: every member lives in the companion object, so the repository and the
 * four scopes are shared by every caller.
 */
class DeepLinkViewHelper {
    companion object {
        /**
         * Set by the first initialize call and cleared by releaseRepository. While it is non-null,
         * further initialize calls return early.
         */
        private var repository: DeepLinkRepository?=null
        // One scope per private channel event stream
        private val approveScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        /**
         * Each scope pairs the main dispatcher with a SupervisorJob, so collector bodies and their
         * EventBus posts run on the main thread, and a failed child does not cancel its scope.
         */
        private val requestScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        private val declineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        private val addedScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        /**
         * Appended after a space to a menu title when the new-feature tag is shown, and also
         * handed to the IconSpanItem built with it.
         */
        private const val  NEW_FEATURE_SUFFIX = ",[new-feature]"
        /**
         * Labels for the ClipData copied in createDeepLink. The channel label is used when the
         * link callback has no message id, and the message label otherwise.
         */
        const val DEEP_LINK_MESSAGE_TYPE = "DeepLink_Message"
        const val DEEP_LINK_CHANNEL_TYPE = "DeepLink_Channel"
        const val DEEP_LINK_CHAT_TYPE = "DeepLink_Chat"
        fun isDeepLinkPreviewSupported(repository: DeepLinkSettingsRepository): Boolean {
            return repository.isSupportDeepLinkPreview
        }
        /**
         * Calls release on the stored repository before dropping it, and does nothing if
         * initialize never stored one.
         */
        fun releaseRepository() {
            repository?.release()
            repository = null
        }
        /**
         * Returns true only for a group session whose group resolves and has isE2E false. A
         * non-group session always yields false.
         */
        fun canLinkSession(session: SessionInfo?): Boolean {
            if (session == null) {
                return false
            }
            val messenger = MessengerHelper.getZoomMessenger() ?: return false
            val manager = messenger.deepLinkManager
            // A null manager skips this check rather than failing it. Only an explicit false from
            // isLinkingEnable, called with an empty message id and a zero time, rejects the
            // session.
            if (manager != null && manager.isLinkingEnable(session.getSessionId(), "", 0L) == false) {
                return false
            }
            var result = false
            if (session.isGroup()) {
                // A group id that the messenger cannot resolve leaves group null, so result stays
                // false.
                val group = messenger.getGroupById(session.getSessionId())?.let { MMZoomGroup.initWithZoomGroup(it) }
                if (group != null && !group.isE2E) {
                    result = true
                }
            }
            return result
        }
        /**
         * Every guard must pass before the manager is asked, in the order written. For example, a
         * message with isByMeOrAnyone true is rejected before the feature flag is read. The
         * nullable Booleans count only when exactly true, so a null isLinkableForSession rejects
         * the message and a null isByMeOrAnyone lets it through.
         */
        fun canLinkMessage(
            message: MMMessageItem?,
            trackId: String?,
            senderId: String?,
            isByMeOrAnyone: Boolean?,
            isLinkableForSession: Boolean?,
        ): Boolean {
            if (message == null) {
                return false
            }
            if (isByMeOrAnyone == true) {
                return false
            }
            if (!MessengerFeatureUtils.isDeepLinkEnabled()) {
                return false
            }
            if (message.isLinkUnsupported()) {
                return false
            }
            val messenger = MessengerHelper.getZoomMessenger() ?: return false
            if (messenger.blockUserIsBlocked(senderId)) {
                return false
            }
            if (isLinkableForSession != true) {
                return false
            }
            val deepLinkV2Manager = messenger.deepLinkManager ?: return false
            // The final answer comes from the manager, asked with the message's own session id,
            // message id and server-side time.
            return deepLinkV2Manager.isLinkingEnable(message.sessionId, message.messageId, message.serverSideTime)
        }
        /**
         * A null link, no messenger or no deepLinkManager each give false. Otherwise isZoomLink
         * decides.
         */
        fun isZoomDeepLink(deepLink: String?): Boolean {
            if (deepLink == null) {
                return false
            }
            val messenger = MessengerHelper.getZoomMessenger()
            val manager = messenger?.deepLinkManager
            return manager?.isZoomLink(deepLink) ?: false
        }
        /**
         * Only a call made while no repository is stored does anything. Later calls, even with a
         * different repository, return at once until releaseRepository runs. Context and
         * ChatInfoRepository are held weakly. Once the chat repository is collected, events still
         * arrive but write nothing. Once the context is collected, the text falls back to the
         * literal strings below.
         */
        fun initialize(
            context: Context?,
            repository: DeepLinkRepository,
            chatInfoRepository: ChatInfoRepository,
        ) {
            if (this.repository != null) {
                return
            }
            this.repository = repository
            val contextRef = WeakReference(context)
            val chatInfoRepoRef = WeakReference(chatInfoRepository)
            // init runs before any flow is collected, so every collector starts on an initialized
            // repository.
            repository.init()
            // launch returns immediately. Collection then continues on the main thread for as long
            // as requestScope is active.
            requestScope.launch {
                repository.requestEvents().collect(object : FlowCollector<IMProtos.GroupCallBackInfo> {
                    override suspend fun emit(value: IMProtos.GroupCallBackInfo) {
                        // Request events add a new entry, while approve and decline events edit
                        // one through updateMessage with the same group and message ids. tm is
                        // multiplied by 1000 before being passed, so 12 becomes 12000.
                        // tmServerside and prevMsgtime go through unchanged.
                        val updated = chatInfoRepoRef.get()?.addMessage(
                            29,
                            value.groupID,
                            value.msgID,
                            value.actionOwner.jid,
                            value.tm * 1000L,
                            value.tmServerside,
                            value.prevMsgtime,
                            contextRef.get()?.getString(R.string.zm_deeplink_private_channel_request_message_380105)
                                ?: "You received a request from this user to join this channel"
                        )
                        // updated is null when the chat repository has been collected, and true ==
                        // updated treats null like false, so no event is posted.
                        if (true == updated) {
                            EventBus.getDefault().post(DeepLinkMessageUpdateEvent(value.groupID, value.msgID))
                        }
                    }
                })
            }
            approveScope.launch {
                repository.approveEvents().collect(object : FlowCollector<IMProtos.GroupCallBackInfo> {
                    override suspend fun emit(value: IMProtos.GroupCallBackInfo) {
                        // Same arguments as the request collector apart from the constant and the
                        // text, but the call edits an existing entry instead of adding one.
                        val updated = chatInfoRepoRef.get()?.updateMessage(
                            30,
                            value.groupID,
                            value.msgID,
                            value.actionOwner.jid,
                            value.tm * 1000L,
                            value.tmServerside,
                            value.prevMsgtime,
                            contextRef.get()?.getString(R.string.zm_deeplink_private_channel_approve_message_380105)
                                ?: "You approved this user's request to join channel"
                        )
                        if (true == updated) {
                            EventBus.getDefault().post(DeepLinkMessageUpdateEvent(value.groupID, value.msgID))
                        }
                    }
                })
            }
            declineScope.launch {
                repository.declineEvents().collect(object : FlowCollector<IMProtos.GroupCallBackInfo> {
                    override suspend fun emit(value: IMProtos.GroupCallBackInfo) {
                        // Mirrors the approve collector, with its own constant and the decline
                        // text.
                        val updated = chatInfoRepoRef.get()?.updateMessage(
                            31,
                            value.groupID,
                            value.msgID,
                            value.actionOwner.jid,
                            value.tm * 1000L,
                            value.tmServerside,
                            value.prevMsgtime,
                            contextRef.get()?.getString(R.string.zm_deeplink_private_channel_decline_message_380105)
                                ?: "You declined this user's request to join channel"
                        )
                        if (true == updated) {
                            EventBus.getDefault().post(DeepLinkMessageUpdateEvent(value.groupID, value.msgID))
                        }
                    }

                })
            }
            addedScope.launch {
                repository.addedEvents().collect(object : FlowCollector<IMProtos.GroupCallBackInfo> {
                    override suspend fun emit(value: IMProtos.GroupCallBackInfo) {
                        // Uses the first buddy's jid as the actor. A null or empty buddy list
                        // yields an empty string, and so does a first buddy whose jid is null.
                        val name =
                            (value.buddiesList ?: emptyList()).takeIf { it.isNotEmpty() }
                                ?.let { it.firstOrNull()?.jid } ?: ""

                        // Unlike the other three collectors, a missing context gives empty message
                        // text instead of a fallback sentence.
                        val updated = chatInfoRepoRef.get()?.addMessage(
                            32,
                            value.groupID,
                            value.msgID,
                            name,
                            value.tm * 1000L,
                            value.tmServerside,
                            value.prevMsgtime,
                            contextRef.get()?.getString(R.string.zm_deeplink_private_channel_added_message_380105)
                                ?: ""
                        )
                        if (true == updated) {
                            EventBus.getDefault().post(DeepLinkMessageUpdateEvent(value.groupID, value.msgID))
                        }
                    }
                })
            }
        }
        /**
         * Builds a SessionInfo with only the group id set and the group flag on, which is what
         * canLinkSession reads. A null group gives null.
         */
        fun createGroupSession(group: MMZoomGroup?): SessionInfo? {
            if (group == null) {
                return null
            }
            val result = SessionInfo()
            result.setSessionId(group.groupId)
            result.setGroup(true)
            return result
        }
        /**
         * Returns null unless titleRes, context and viewModel are all present. With the tag off,
         * the title is used as it is. With the tag on, a title "Copy" becomes "Copy
         * ,[new-feature]" and carries one IconSpanItem holding the same suffix and the
         * zm_ic_new_feature drawable. That icon is sized from the two dimension resources through
         * ClickUtils.toIntSize. The second MenuListItem argument is 3 in both branches.
         */
        fun buildListItem(titleRes: Int?, context: Activity?, viewModel: DeepLinkViewModel?): MenuListItem? {
            titleRes ?: return null
            var item: MenuListItem? = null
            val title = context?.getString(titleRes)
            if (context != null && title != null && viewModel != null) {
                if (!viewModel.shouldShowNewFeatureTag()) {
                    item = MenuListItem(title, 3)
                } else {
                    val icons: MutableList<IconSpanItem> = ArrayList()
                    icons.add(
                        IconSpanItem(
                            NEW_FEATURE_SUFFIX,
                            R.drawable.zm_ic_new_feature,
                            ClickUtils.toIntSize(
                                context,
                                context.resources.getDimension(
                                    R.dimen.zm_new_feature_icon_witdh
                                )
                            ),
                            ClickUtils.toIntSize(
                                context,
                                context.resources.getDimension(
                                    R.dimen.zm_new_feature_icon_height
                                )
                            )
                        )
                    )
                    item = MenuListItem(String.format("%s %s", title, NEW_FEATURE_SUFFIX), 3, icons)
                }
            }
            return item
        }
        /**
         * Follows the same steps as buildListItem but builds an MMChatsListView.ChatMenuItem,
         * passing 8 where buildListItem passes 3.
         */
        fun buildChatsListItem(titleRes: Int?, context: Activity?, viewModel: DeepLinkViewModel?): MMChatsListView.ChatMenuItem? {
            titleRes ?: return null
            var item: MMChatsListView.ChatMenuItem? = null
            val title = context?.getString(titleRes)
            if (context != null && title != null && viewModel != null) {
                if (!viewModel.shouldShowNewFeatureTag()) {
                    item = MMChatsListView.ChatMenuItem(title, 8)
                } else {
                    val icons: MutableList<IconSpanItem> = ArrayList()
                    icons.add(
                        IconSpanItem(
                            NEW_FEATURE_SUFFIX,
                            R.drawable.zm_ic_new_feature,
                            ClickUtils.toIntSize(
                                context,
                                context.resources.getDimension(
                                    R.dimen.zm_new_feature_icon_witdh
                                )
                            ),
                            ClickUtils.toIntSize(
                                context,
                                context.resources.getDimension(
                                    R.dimen.zm_new_feature_icon_height
                                )
                            )
                        )
                    )
                    item = MMChatsListView.ChatMenuItem(String.format("%s %s", title, NEW_FEATURE_SUFFIX), 8, icons)
                }
            }
            return item
        }
        /**
         * Nothing happens without a context, an invite link and a deepLinkManager. Otherwise the
         * result arrives later through the listener, and every path that gets past the context
         * check ends in a toast.
         */
        fun createDeepLink(context: Context?, inviteLink: String?, sessionId: String?, messageTime: Long) {
            if (context == null) {
                return
            }
            inviteLink ?: return
            val messenger = MessengerHelper.getZoomMessenger()
            val manager = messenger?.deepLinkManager
            manager ?: return
            val contextRef = WeakReference(context)
            // Registered before makeLink so that a callback fired during or right after the
            // request is not missed.
            DeepLinkV2ManagerUI.getInstance().addListener(object : DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener() {
                override fun onMakeLinkCallback(
                    requestId: String?,
                    messageId: String?,
                    deepLink: String?,
                    errorCode: Int
                ) {
                    // The listener removes itself on the first onMakeLinkCallback it receives,
                    // whatever the requestId, so it handles only one result.
                    DeepLinkV2ManagerUI.getInstance().removeListener(this)
                    // If the context has been collected, the result is dropped with no toast.
                    val ctx = contextRef.get() ?: return
                    // Any non-zero errorCode shows the retry toast and copies nothing.
                    if (errorCode != 0) {
                        ZmToastUtils.show(ctx.getString(R.string.zm_msg_please_try_again_314715), 1)
                        return
                    }
                    // An empty or null messageId picks the channel label, so a channel link and a
                    // message link carry different labels on the clipboard. An exception here,
                    // such as from the cast or setPrimaryClip, shows the retry toast instead of
                    // the copied one.
                    try {
                        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                            ClipData.newRawUri(
                                if (StringUtils.isEmptyOrNull(messageId)) DEEP_LINK_CHANNEL_TYPE else DEEP_LINK_MESSAGE_TYPE,
                                Uri.parse(deepLink)
                            )
                        )
                        ZmToastUtils.show(ctx.getString(R.string.zm_msg_link_copied_314715),1)
                    } catch (e: Exception) {
                        ZmToastUtils.show(ctx.getString(R.string.zm_msg_please_try_again_314715), 1)
                    }
                }
            })
            // makeLink receives the invite link, the session id and the message time. Its outcome
            // reaches this code only through the listener registered above.
            manager.makeLink(inviteLink, sessionId, messageTime)
        }
    }
}
