/*
 * Module service contract for chat: adding cards to the compose box, looking up a message and its
 * type by session and message id, setting and starting initialisation, and opening the main chat.
 */
package us.zoom.module.api.chat;

import us.zoom.proguard.IModuleService;

public interface IChatService extends IModuleService {
    void appendCardToCompose(String sessionId, String openUrl, String text, String source, String parsedUrl);

    String getChatMessage(String sessionId, String messageId);

    String getChatMessageType(String sessionId, String messageId);

    void initChatMsg();

    void setInited(boolean inited);

    int isFileAllowDownloadInMeetingChat(String sessionId);

    boolean isEnabled();

    void showMainChat();
}
