// Stand-in for the meeting module's chat message list (not available): the events a message row
// reports to the screen that shows it.
package com.belrozo.videobox.view.mm;

import android.view.View;

import com.belrozo.videobox.ptapp.IMProtos;

import java.util.List;

import us.zoom.proguard.EmojiCountItem;
import us.zoom.proguard.MessageSelection;
import us.zoom.proguard.ReactionEmoji;

public class MMThreadsRecyclerView {
    public interface IMessageListItemEventListener {
        void onMentionClick(String jid);
        void onLoadMore();
        void onDataLoaded();
        void onClickMoreButton(View view, int position, boolean expand);
        void onClickReaction(View view, MMMessageItem item, ReactionEmoji emoji, boolean isAdd);
        void onShowReactionList(View view, String sessionId, String messageId, List<EmojiCountItem> emojis);
        void onClickAvatar(MMMessageItem item);
        void onClickMoreAction(MMMessageItem item, View view);
        void onClickMultipleMessage(MMMessageItem item, MMZoomFile file);
        void onSelectionChanged(MMMessageItem item, MessageSelection selection);
        void onTemplateAction(MessageTemplate.ActionItem action);
        void onClickMeetingNumber(String number);
        void onStartMeeting(String sessionId, IMProtos.ScheduleMeetingInfo info);
        void onClickTemplateLink(String sessionId, String messageId, String link);
        boolean onLongClickAvatar(View view, MMMessageItem item);
        boolean onClickLink(View view, MMMessageItem item, String link);
        boolean onLongClickReaction(View view, MMMessageItem item, ReactionEmoji emoji);
        void onClickStatusImage(View view, MMMessageItem item);
        void onCheckAutoDownload(MMMessageItem item);
        void onJoinMeeting(String sessionId, IMProtos.ScheduleMeetingInfo info);
        boolean onShowContextMenuForMultipleMessage(MMMessageItem message, MMZoomFile file);
        void onClickReplyCount(View view, MMMessageItem item);
        void onClickMeetingCard(MMMessageItem item);
        void onTemplateSelected(String sessionId, List<MessageTemplate.SelectItem> items);
        void onClickMessageDetail(View view, MMMessageItem item);
        void onClickLinkPreview(MMMessageItem item);
        void onClickLinkPreviewUrl(String url);
        boolean onShowContextMenu(View view, MMMessageItem item);
        void onClickAddReaction(View view, MMMessageItem item);
        void onClickMessage(MMMessageItem item);
        void onClickGiphyButton(MMMessageItem item);
        void onClickAtUser(String sessionId, String jid);
        void onKeyboardVisibilityChanged(boolean visible);
        void onClickFailedMessage(MMMessageItem item);
        void onClickThreadFollow(MMMessageItem item);
        void onShowMessageInfo(MMMessageItem item);
        void onClickTemplateMention(String sessionId, String jid);
        void onClickMention(MMMessageItem item);
        void onScrollToBottom();
        void onClickStickerHint(String id);
        boolean onLongClickReply(MMMessageItem item);
        boolean onOpenWhiteboardLink(String url);
        void onSwitchToThread();
    }
}
