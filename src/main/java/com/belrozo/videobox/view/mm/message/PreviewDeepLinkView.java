/*
 * Renders a collapsible preview card for a chat deep link shown inside a message. setPreviewLink
 * stores the link and caller session, asks the deep-link manager to decode it, and a one-shot
 * decode listener passes the decoded session, message id and timestamp to loadThreadPreview. That
 * method picks a card style (1:1 chat, non-room group, public room, private room) and either fills
 * channel details at once or fetches the message through loadThreadMessage, whose callback fills
 * the text before showMessagePreview adds a GIF, picture or file-name line. A static group cache,
 * shared by all instances and fed by onGroupActionChanged, suppresses previews for marked groups,
 * and matching group changes re-run setPreviewLink.
 */
package com.belrozo.videobox.view.mm.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrozo.videobox.ptapp.DeepLinkV2ManagerUI;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ThreadDataUI;
import com.belrozo.videobox.ptapp.mm.DeepLinkV2Manager;
import com.belrozo.videobox.ptapp.mm.GroupAction;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.ZMGifView;
import com.belrozo.videobox.view.mm.MMZoomFile;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.DeepLinkPreviewEvent;
import us.zoom.proguard.FileUtils;
import us.zoom.proguard.ImageLoader;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.PreviewImageLoader;
import us.zoom.proguard.StringUtils;
import us.zoom.uicommon.widget.view.ZMImageButton;
import us.zoom.videomeetings.R;

/**
 * Every card row starts hidden and is revealed piecewise by the show methods; each entry point
 * checks isViewsReady, so an instance built by a constructor alone, without inflate, does nothing.
 */
public class PreviewDeepLinkView extends LinearLayout {

    private ConstraintLayout previewLayout;
    private ImageView previewTypeIcon;
    private TextView previewTypeText;
    private TextView previewTitle;
    private TextView previewSender;
    private TextView previewDescription;
    private ZMGifView imagePreview;
    private TextView fileNameText;
    private ZMImageButton collapseButton;
    private ConstraintLayout collapseLayout;
    /**
     * Raw link as given to setPreviewLink; empty or null means no preview is set, which makes
     * clicks and group-change handling return early.
     */
    private String link;

    /**
     * Filled by the decode callback and compared in onGroupActionChanged to decide whether a group
     * change concerns this card.
     */
    private String decodedSessionId = null;
    private String decodedMessageId = null;
    /**
     * Keys are group ids that received a group action of type 4; the value is always an empty
     * string, so only key presence matters. Static and concurrent because every instance reads and
     * writes the same map.
     */
    private static final ConcurrentHashMap<String, String> groupActionCache = new ConcurrentHashMap<>();

    /**
     * Session supplied by the caller, separate from the decoded one; it is the payload of each
     * DeepLinkPreviewEvent and is reused when the preview is rebuilt.
     */
    private String sessionId;

    /**
     * Each card style supplies one of these; it receives the fetched message, or null when the
     * group is in the cache or the message could not be read after a fetch.
     */
    private interface PreviewMessageCallback {

        void onMessageReady(@Nullable ZoomMessage zoomMessage);
    }

    public PreviewDeepLinkView(Context context) {
        super(context);
    }

    public PreviewDeepLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewDeepLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout root must be a PreviewDeepLinkView or the cast throws. initViews runs only here,
     * so views stay null for instances made any other way.
     */
    public static PreviewDeepLinkView inflate(Context context) {
        View view = View.inflate(context, R.layout.zm_mm_message_preview_deeplink_item, null);
        PreviewDeepLinkView previewDeepLinkView = (PreviewDeepLinkView) view;
        previewDeepLinkView.initViews();
        return previewDeepLinkView;
    }

    private void initViews() {
        previewLayout = (ConstraintLayout) this.findViewById(R.id.layout);
        previewTypeIcon = this.findViewById(R.id.preview_type);
        previewTypeText = this.findViewById(R.id.preview_type_text);
        previewTitle = this.findViewById(R.id.preview_title);
        previewSender = this.findViewById(R.id.preview_sender);
        previewDescription = this.findViewById(R.id.description);
        imagePreview = this.findViewById(R.id.image_preview);
        fileNameText = this.findViewById(R.id.file_name);
        collapseLayout = (ConstraintLayout) this.findViewById(R.id.collapse_layout);
        collapseButton = (ZMImageButton) this.findViewById(R.id.collapse_button);

        // If any of the ten views is missing, the method returns before hiding rows and wiring
        // clicks, and every later call becomes a no-op.
        if (!isViewsReady()) {
            return;
        }

        previewLayout.setVisibility(View.GONE);
        previewTypeIcon.setVisibility(View.GONE);
        previewTypeText.setVisibility(View.GONE);
        previewTitle.setVisibility(View.GONE);
        previewSender.setVisibility(View.GONE);
        previewDescription.setVisibility(View.GONE);
        imagePreview.setVisibility(View.GONE);
        fileNameText.setVisibility(View.GONE);

        previewLayout.setOnClickListener(this::onLinkClick);
        collapseButton.setOnClickListener(this::onCollapseClick);
    }

    /**
     * Follows the raw link, not the decoded form; does nothing when no link is set or when the
     * messenger or its deep-link manager is unavailable.
     */
    private void onLinkClick(@Nullable View v) {
        if (StringUtils.isEmptyOrNull(link)) {
            return;
        }

        ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
        DeepLinkV2Manager deepLinkV2Manager = null;
        if (zoomMessenger != null) {
            deepLinkV2Manager = zoomMessenger.getDeepLinkManager();
        }
        if (deepLinkV2Manager != null) {
            deepLinkV2Manager.followLink(link);
        }
    }

    /**
     * Card for 1:1 chats. A null or deleted-thread message puts the placeholder text in the sender
     * row and hides description and media; otherwise the sender row reads name followed by the
     * server time in parentheses, formatted by Date.toString.
     */
    private void showChatPreview(@Nullable ZoomMessage message) {
        previewTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.zm_deeplink_preview_type_chat));
        previewDescription.setVisibility(VISIBLE);
        previewSender.setVisibility(VISIBLE);

        if (message == null || message.IsDeletedThread()) {
            previewTypeText.setText(R.string.zm_deeplink_preview_message_type_chat_380105);
            previewSender.setText(R.string.zm_deeplink_preview_no_message_380105);
            previewDescription.setVisibility(GONE);
            imagePreview.setVisibility(GONE);
            fileNameText.setVisibility(GONE);

            // Only two parts are announced here because the description is hidden in this branch.
            setAccessibility(previewTypeText.getText().toString(), previewSender.getText().toString());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(message.getServerSideTime());

            previewTypeText.setText(getResources().getString(R.string.zm_deeplink_preview_message_type_chat_380105));
            previewSender.setText(String.format("%s (%s)", message.getSenderName(), calendar.getTime()));
            previewDescription.setText(message.getBody());

            setAccessibility(previewTypeText.getText().toString(), previewSender.getText().toString(), previewDescription.getText().toString());
        }

        previewTypeIcon.setVisibility(VISIBLE);
        previewTypeText.setVisibility(VISIBLE);
        previewLayout.setVisibility(VISIBLE);
    }

    /**
     * Show message preview accord with its type.
     *
     * @param message Message
     */
    private void showMessagePreview(@Nullable ZoomMessage message, @NonNull String sessionId) {
        if (!isViewsReady()) {
            return;
        }

        // Posted before the content changes, once per call; skipped when setPreviewLink was given
        // an empty session.
        if (!StringUtils.isEmptyOrNull(this.sessionId)) {
            EventBus.getDefault().post(new DeepLinkPreviewEvent(this.sessionId));
        }

        // Media rows are reset first so a picture or file name from an earlier render does not
        // linger; later steps re-show them only when they apply.
        imagePreview.setVisibility(GONE);
        fileNameText.setVisibility(GONE);

        // Hide the description text for these message types or when it's empty.
        CharSequence body = message.getBody();
        if (message.getMessageType() == 10
                || message.getMessageType() == 1
                || message.getMessageType() == 5
                || message.getMessageType() == 6
                || message.getMessageType() == 1
                || message.getMessageType() == 15
                || StringUtils.isEmpty(body)) {
            previewDescription.setVisibility(GONE);
        }

        // Type 12 is resolved through the messenger's Giphy info; without that info the method
        // returns and the text set by the callback stays as is.
        if (message.getMessageType() == 12) {
            ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
            final IMProtos.GiphyMsgInfo giphyInfo = zoomMessenger != null ? zoomMessenger.getGiphyInfo(message.getGiphyID()) : null;
            if (giphyInfo == null) {
                return;
            }
            // Check if the gif is downloaded
            String bigPicPath = giphyInfo.getBigPicPath();
            String localPath = giphyInfo.getLocalPath();
            // The big picture path wins over the local path; when neither file exists yet, auto
            // download is requested and the image row stays hidden in this call.
            if (FileUtils.fileExists(bigPicPath)) {
                imagePreview.loadGif(bigPicPath, null, null);
                imagePreview.setVisibility(VISIBLE);
            } else if (FileUtils.fileExists(localPath)) {
                imagePreview.loadGif(localPath, null, null);
                imagePreview.setVisibility(VISIBLE);
            } else {
                zoomMessenger.checkGiphyAutoDownload(getContext(), sessionId, message.getGiphyID(), false);
            }
            previewDescription.setVisibility(GONE);
            return;
        }

        // Counts pictures and other files so the card can show one picture, one file name, or a
        // total count.
        List<MMZoomFile> allMMZoomFiles = message.getAllMMZoomFiles();
        if (allMMZoomFiles != null && !CollectionUtils.isEmpty(allMMZoomFiles)) {
            int picWithoutGifCount = 0;
            int picWithGifCount = 0;
            int normalFileCount = 0;
            String fileNameNeeded = "";
            int firstPicIndex = 0;
            for (MMZoomFile file : allMMZoomFiles) {
                // Types 5, 1 and 4 count as pictures; the file index of the first one is kept for
                // loading its preview.
                final int type = file.getFileType();
                if (type == 5
                        || type == 1
                        || type == 4) {
                    picWithGifCount++;
                    if (picWithGifCount == 1) {
                        firstPicIndex = (int) file.getFileIndex();
                    }
                } else {
                    // fileNameText is non-null after isViewsReady, so every non-picture file is
                    // counted and the first one's name is kept.
                    if (fileNameText != null) {
                        normalFileCount++;
                        if (normalFileCount == 1) {
                            fileNameNeeded = file.getFileName();
                        }
                    }
                }
            }
            // Holds the same count as picWithGifCount; the branches below use this copy.
            picWithoutGifCount = picWithGifCount;

            // check auto download.
            if (picWithoutGifCount == 1) {
                ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
                ZoomChatSession sessionById = zoomMessenger != null ? zoomMessenger.getSessionById(sessionId) : null;
                if (sessionById != null) {
                    sessionById.checkAutoDownloadForMessage(message.getMessageID());
                }
                // preview
                if (imagePreview != null) {
                    loadPicturePreview(imagePreview, message, firstPicIndex);
                }
            } else if (picWithoutGifCount > 1) {
                normalFileCount += picWithoutGifCount;
            }

            if (normalFileCount > 0 && fileNameText != null) {
                fileNameText.setVisibility(VISIBLE);
                if (normalFileCount == 1) {
                    fileNameText.setText(fileNameNeeded);
                } else {
                    fileNameText.setText(String.format("(%d Files)", normalFileCount));
                }
            }
        }
    }

    /**
     * Resolves the preview path from the message's picture preview for the given index, else from
     * the attachment preview of the file at that list position, and returns silently if the view
     * is invalid, the message id is empty or no path is found. The image is requested at 200 dp
     * with a placeholder, and the load result goes to onPictureDownloaded.
     */
    private void loadPicturePreview(ZMGifView preview, ZoomMessage message, int firstPicIndex) {
        final String groupId = message.getGroupID();
        final String messageId = message.getMessageID();
        if (ClickUtils.isViewInvalid(preview) || StringUtils.isEmptyOrNull(messageId)) {
            return;
        }

        // A weak reference lets a delayed retry skip the view once it has been released.
        WeakReference<ZMGifView> outSide = new WeakReference<>(preview);
        String preViewPath = message.getPicturePreviewPath(firstPicIndex);
        if (StringUtils.isEmptyOrNull(preViewPath)) {
            List<MMZoomFile> allMMZoomFiles = message.getAllMMZoomFiles();
            // The size check keeps a file index beyond the list from causing an out-of-range get.
            if (allMMZoomFiles != null && allMMZoomFiles.size() > firstPicIndex) {
                preViewPath = allMMZoomFiles.get(firstPicIndex)
                    .getAttachmentPreviewPath();
            }
        }

        if (StringUtils.isEmptyOrNull(preViewPath)) {
            return;
        }

        PreviewImageLoader.load(getContext(), preview, preViewPath,
                ClickUtils.dip2px(getContext(), 200.0f), R.drawable.zm_image_placeholder,
                (image, path) -> onPictureDownloaded(groupId, messageId, outSide, firstPicIndex, image, path));
    }

    /**
     * Needs the user's own jid and a thread data provider, otherwise nothing is shown. A session
     * in the group cache hides the card. The 1:1 test runs before any group test, so a session
     * matching it always gets the chat card even if a group with that id exists.
     */
    private void loadThreadPreview(@NonNull String sessionId, @Nullable String messageId, long timeStamp) {
        if (!isViewsReady()) {
            return;
        }
        ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
        ZoomGroup group = zoomMessenger != null ? zoomMessenger.getGroupById(sessionId) : null;
        ZoomBuddy myself = zoomMessenger != null ? zoomMessenger.getMyself() : null;
        ThreadDataProvider threadDataProvider = zoomMessenger != null ? zoomMessenger.getThreadDataProvider() : null;

        String myJid = myself != null ? myself.getJid() : null;
        if (StringUtils.isEmptyOrNull(myJid) || threadDataProvider == null) {
            return;
        }

        if (sessionId != null && groupActionCache.containsKey(sessionId)) {
            setUnknownPreview(messageId);
            return;
        }

        PreviewMessageCallback callback;

        // zoomMessenger is non-null here because a non-empty jid can only come from a non-null
        // messenger.
        if (StringUtils.isEqual(myJid, sessionId) || zoomMessenger.isMyFriend(sessionId) || zoomMessenger.isRealSameOrg(sessionId)) {
            // 1:1 chat message
            callback = this::showChatPreview;
        } else if (group != null && !group.isRoom()) {
            // MUC or PMC message

            ImageView iconView;
            // Persistent meeting groups get a 4 dp right padding on the icon; other groups reset
            // it to 0 so a reused view does not keep the old padding.
            if (group.isPersistentMeetingGroup()) {
                previewTypeIcon.setPadding(0, 0, ClickUtils.dip2px(getContext(), 4.0f), 0);
                if (group.isPMCRecurringMeeting()) {
                    iconView = previewTypeIcon;
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.zm_deeplink_preview_type_recurring_pmc));
                } else {
                    iconView = previewTypeIcon;
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.zm_deeplink_preview_type_pmc));
                }
            } else {
                previewTypeIcon.setPadding(0, 0, 0, 0);
                iconView = previewTypeIcon;
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.zm_deeplink_preview_type_muc));
            }

            // An empty message id means the link points at the group itself, so the card is
            // completed here without fetching any message.
            boolean isChannel = StringUtils.isEmptyOrNull(messageId);
            previewTypeText.setText(getResources().getString(isChannel ? R.string.zm_deeplink_preview_channel_type_chat_380105 : R.string.zm_deeplink_preview_message_type_chat_380105));
            previewSender.setText(group.getGroupName());
            previewSender.setVisibility(VISIBLE);

            if (isChannel) {
                String groupDesc = group.getGroupDesc();
                if (!StringUtils.isEmptyOrNull(groupDesc)) {
                    previewDescription.setText(groupDesc);
                    previewDescription.setVisibility(VISIBLE);
                } else {
                    // An empty string keeps a null description out of the accessibility text.
                    groupDesc = "";
                }

                previewTypeIcon.setVisibility(VISIBLE);
                previewTypeText.setVisibility(VISIBLE);
                previewLayout.setVisibility(VISIBLE);

                setAccessibility(previewTypeText.getText().toString(), previewSender.getText().toString(), groupDesc);

                return;
            }

            callback = this::showDefaultChatPreview;

        } else if (group != null && group.isRoom() && group.isPublicRoom()) {
            // public channel
            previewTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.zm_deeplink_preview_type_public));

            boolean isChannel = StringUtils.isEmptyOrNull(messageId);
            previewTypeText.setText(getResources().getString(isChannel ? R.string.zm_deeplink_preview_channel_type_public_380105 : R.string.zm_deeplink_preview_message_type_public_380105));
            previewTitle.setText(group.getGroupName());
            previewTitle.setVisibility(VISIBLE);

            if (isChannel) {
                String groupDesc = group.getGroupDesc();
                if (!StringUtils.isEmptyOrNull(groupDesc)) {
                    previewDescription.setText(groupDesc);
                    previewDescription.setVisibility(VISIBLE);
                } else {
                    groupDesc = "";
                }
                previewTypeIcon.setVisibility(VISIBLE);
                previewTypeText.setVisibility(VISIBLE);
                previewLayout.setVisibility(VISIBLE);

                setAccessibility(previewTypeText.getText().toString(), previewTitle.getText().toString(), groupDesc);

                return;
            }

            callback = this::showPublicRoomPreview;
        } else if (group != null && group.isRoom() && !group.isPublicRoom()) {
            // private channel
            previewTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.zm_deeplink_preview_type_private));

            boolean isChannel = StringUtils.isEmptyOrNull(messageId);
            previewTypeText.setText(getResources().getString(isChannel ? R.string.zm_deeplink_preview_channel_type_private_380105 : R.string.zm_deeplink_preview_message_type_private_380105));
            previewTitle.setText(group.getGroupName());
            previewTitle.setVisibility(VISIBLE);

            if (isChannel) {
                String groupDesc = group.getGroupDesc();
                if (!StringUtils.isEmptyOrNull(groupDesc)) {
                    previewDescription.setText(groupDesc);
                    previewDescription.setVisibility(VISIBLE);
                } else {
                    groupDesc = "";
                }

                previewTypeIcon.setVisibility(VISIBLE);
                previewTypeText.setVisibility(VISIBLE);
                previewLayout.setVisibility(VISIBLE);

                setAccessibility(previewTypeText.getText().toString(), previewTitle.getText().toString(), groupDesc);

                return;
            }

            callback = this::showPrivateRoomPreview;
        } else {
            setUnknownPreview(messageId);
            return;
        }

        loadThreadMessage(sessionId, messageId, timeStamp, callback);
    }

    /**
     * Null ids return without calling back, so the card stays hidden. A cached group gets a null
     * message. A locally stored message is handed to the callback first, which sets text and
     * visibility, and then to showMessagePreview, which adjusts description and media; otherwise
     * thread data is requested and the same two steps run when the matching response arrives.
     */
    private void loadThreadMessage(@NonNull String sessionId, @Nullable String messageId, long timeStamp, PreviewMessageCallback callback) {
        if (sessionId == null || messageId == null) {
            return;
        }
        if (groupActionCache.containsKey(sessionId)) {
            callback.onMessageReady(null);
            return;
        }

        ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
        ThreadDataProvider threadDataProvider = zoomMessenger != null ? zoomMessenger.getThreadDataProvider() : null;
        if (threadDataProvider == null) {
            return;
        }

        ZoomMessage dataPtr = threadDataProvider.getMessagePtr(sessionId, messageId);
        if (dataPtr != null) {
            callback.onMessageReady(dataPtr);
            showMessagePreview(dataPtr, sessionId);

            return;
        }

        IMProtos.ThreadDataResult requestResult = threadDataProvider.getThreadData(sessionId, 1, messageId, timeStamp, 1);
        // A null result means no request is pending, so no listener is registered and the card
        // stays hidden.
        if (requestResult == null) {
            return;
        }

        ThreadDataProvider finalThreadDataProvider = threadDataProvider;
        ThreadDataUI.getInstance().addListener(new ThreadDataUI.SimpleThreadDataUIListener() {
            @Override
            public void OnGetThreadData(IMProtos.ThreadDataResult list) {
                super.OnGetThreadData(list);

                // Responses for other requests are ignored and the listener stays registered until
                // its own request id arrives.
                if (!StringUtils.isEqual(requestResult.getXmsReqId(), list.getXmsReqId())) {
                    return;
                }
                // Removed before reading the message, so each request triggers at most one render.
                ThreadDataUI.getInstance().removeListener(this);

                ZoomMessage messagePtr = finalThreadDataProvider.getMessagePtr(sessionId, messageId);
                callback.onMessageReady(messagePtr);
                if (messagePtr != null) {
                    showMessagePreview(messagePtr, sessionId);
                }
            }
        });
    }

    /**
     * Re-reads the message, using the group id as the session key, and reloads only while the view
     * is still alive and not yet visible, so a preview that has already appeared is not loaded
     * twice.
     */
    private void retryPicturePreview(String groupId, String messageId, WeakReference<ZMGifView> outSide, int firstPicIndex) {
        ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
        ThreadDataProvider threadDataProvider = zoomMessenger != null ? zoomMessenger.getThreadDataProvider() : null;
        ZoomMessage message = null;
        if (threadDataProvider != null) {
            message = threadDataProvider.getMessagePtr(groupId, messageId);
        }

        ZMGifView preview = outSide.get();
        if (message != null && preview != null && preview.getVisibility() != VISIBLE)
            loadPicturePreview(preview, message, firstPicIndex);
    }

    /**
     * Callback when preview image is downloaded.
     *
     * @param groupId        groupId
     * @param messageId      messageId
     * @param outSide        Weak reference of ZMGifView
     * @param firstPictureId Index of the first picture
     * @param view           Image view
     * @param path           Image path
     */
    private void onPictureDownloaded(String groupId, String messageId, WeakReference<ZMGifView> outSide, int firstPictureId, @Nullable ImageView view, String path) {
        // An empty path schedules a retry on the main thread after 1000 ms. Because the retry
        // reloads and can land here again, it repeats every second for as long as the path stays
        // empty, the message can still be read and the image view remains alive and not visible.
        if (StringUtils.isEmptyOrNull(path)) {
            // The posted task holds this card only weakly, so a released card is skipped instead
            // of retried.
            WeakReference<PreviewDeepLinkView> weakThis = new WeakReference<>(this);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                PreviewDeepLinkView self = weakThis.get();
                if (self != null) {
                    self.retryPicturePreview(groupId, messageId, outSide, firstPictureId);
                }
            }, 1000);
        } else {
            // Posts the preview event again because the card gains an image at this point.
            if (!StringUtils.isEmptyOrNull(this.sessionId)) {
                EventBus.getDefault().post(new DeepLinkPreviewEvent(this.sessionId));
            }

            ImageLoader.getInstance().displayImage(view, path);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the collapsible section; the button animates over 200 ms to 270 degrees when the
     * section hides and back to 0 when it shows.
     */
    private void onCollapseClick(@Nullable View view) {
        if (collapseLayout.getVisibility() == VISIBLE) {
            collapseLayout.setVisibility(GONE);
            collapseButton.animate().setDuration(200).rotation(270f);
        } else {
            collapseLayout.setVisibility(VISIBLE);
            collapseButton.animate().setDuration(200).rotation(0f);
        }
    }

    /**
     * Card for non-room groups. Unlike showChatPreview, the placeholder goes in the description
     * and the sender row keeps the group name; a real message replaces the group name with sender
     * and time. The description is made visible in both cases.
     */
    private void showDefaultChatPreview(@Nullable ZoomMessage message) {
        if (message == null || message.IsDeletedThread()) {
            previewTypeText.setText(R.string.zm_deeplink_preview_message_type_chat_380105);
            previewDescription.setText(R.string.zm_deeplink_preview_no_message_380105);
            imagePreview.setVisibility(GONE);
            fileNameText.setVisibility(GONE);

            setAccessibility(previewTypeText.getText().toString(), previewSender.getText().toString(), previewDescription.getText().toString());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(message.getServerSideTime());

            previewTypeText.setText(getResources().getString(R.string.zm_deeplink_preview_message_type_chat_380105));
            previewSender.setText(String.format("%s (%s)", message.getSenderName(), calendar.getTime()));
            previewDescription.setText(message.getBody());

            setAccessibility(previewTypeText.getText().toString(), previewSender.getText().toString(), previewDescription.getText().toString());
        }

        previewTypeIcon.setVisibility(VISIBLE);
        previewTypeText.setVisibility(VISIBLE);
        previewDescription.setVisibility(VISIBLE);
        previewLayout.setVisibility(VISIBLE);
    }

    /**
     * True only when all ten views were found in the inflated layout.
     */
    private boolean isViewsReady() {
        return !(previewLayout == null
            || previewTypeIcon == null
            || previewTypeText == null
            || previewTitle == null
            || previewSender == null
            || previewDescription == null
            || imagePreview == null
            || fileNameText == null
            || collapseButton == null
            || collapseLayout == null);
    }

    /**
     * The title already holds the group name from loadThreadPreview, so only the description is
     * filled here, with the placeholder when the message is null or its thread is deleted.
     */
    private void showPublicRoomPreview(@Nullable ZoomMessage message) {
        if (message == null || message.IsDeletedThread()) {
            previewDescription.setText(R.string.zm_deeplink_preview_no_message_380105);
            imagePreview.setVisibility(GONE);
            fileNameText.setVisibility(GONE);
        } else {
            previewDescription.setText(message.getBody());
        }

        previewTypeIcon.setVisibility(VISIBLE);
        previewTypeText.setVisibility(VISIBLE);
        previewDescription.setVisibility(VISIBLE);
        previewLayout.setVisibility(VISIBLE);

        setAccessibility(previewTypeText.getText().toString(), previewTitle.getText().toString(), previewDescription.getText().toString());
    }

    /**
     * Same as the public room card; the private styling was already applied by loadThreadPreview.
     */
    private void showPrivateRoomPreview(@Nullable ZoomMessage message) {
        if (message == null || message.IsDeletedThread()) {
            previewDescription.setText(R.string.zm_deeplink_preview_no_message_380105);
            imagePreview.setVisibility(GONE);
            fileNameText.setVisibility(GONE);
        } else {
            previewDescription.setText(message.getBody());
        }

        previewTypeIcon.setVisibility(VISIBLE);
        previewTypeText.setVisibility(VISIBLE);
        previewDescription.setVisibility(VISIBLE);
        previewLayout.setVisibility(VISIBLE);

        setAccessibility(previewTypeText.getText().toString(), previewTitle.getText().toString(), previewDescription.getText().toString());
    }

    /**
     * Builds a heading line, then each part on its own line, and sets the result as the type
     * icon's content description. Example: parts "A" and "B" give heading, newline, "A", newline,
     * "B", newline.
     */
    private void setAccessibility(String... messages) {
        if (!isViewsReady()) {
            return;
        }

        StringBuilder builder = new StringBuilder(getResources().getString(R.string.zm_deeplink_preview_accessibility_head_380105));
        builder.append("\n");

        if (messages != null) {
            for (String message : messages) {
                builder.append(message);
                builder.append("\n");
            }
        }

        previewTypeIcon.setContentDescription(builder.toString());
    }

    /**
     * Hides the whole card; used for sessions that are unknown or whose group is in the cache.
     */
    private void setUnknownPreview(String messageId){
        if (!isViewsReady()) {
            return;
        }
        previewLayout.setVisibility(GONE);
    }

    /**
     * The link and session are stored before decoding, so clicks and group-change handling can use
     * them even when no deep-link manager is available.
     */
    public void setPreviewLink(String sessionId, String link) {
        if (!isViewsReady()) {
            return;
        }

        this.link = link;
        this.sessionId = sessionId;
        WeakReference<PreviewDeepLinkView> weakThis = new WeakReference<>(this);
        ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
        DeepLinkV2Manager deepLinkV2Manager = zoomMessenger != null ? zoomMessenger.getDeepLinkManager() : null;
        if (deepLinkV2Manager == null) {
            return;
        }
        // The returned value is what the decode callback's link is matched against.
        String decodedLink = deepLinkV2Manager.decodeLink(link);
        addDecodeListener(decodedLink, weakThis);
    }

    /**
     * Static so the registered listener reaches the view only through the weak reference. It stays
     * registered until a callback with the matching link arrives, then removes itself and stores
     * the decoded ids before loading.
     */
    private static void addDecodeListener(String decodedLink, WeakReference<PreviewDeepLinkView> weakThis) {
        DeepLinkV2ManagerUI.getInstance().addDecodeListener(new DeepLinkV2ManagerUI.IDeepLinkV2ManagerUIDecodeListener() {
            @Override
            public void onDecodeCallback(
                    String link,
                    String subPath,
                    String sessionId,
                    String messageId,
                    long timeStamp,
                    int chatOptionType
            ) {
                if (!StringUtils.isEqual(link, decodedLink)) {
                    return;
                }

                // Removed before the weak-reference check, so the listener does not linger even if
                // the view is already gone.
                DeepLinkV2ManagerUI.getInstance().removeDecodeListener(this);

                PreviewDeepLinkView previewDeepLinkView = weakThis.get();
                if (null == previewDeepLinkView) {
                    return;
                }

                previewDeepLinkView.decodedSessionId = sessionId;
                previewDeepLinkView.decodedMessageId = messageId;

                previewDeepLinkView.loadThreadPreview(sessionId, messageId, timeStamp);
            }
        });
    }

    /**
     * Runs for any group, so the cache update below affects every instance, not only cards linked
     * to this group. Returns early when no link is set or the view is invalid.
     */
    public void onGroupActionChanged(String groupId, String itemId, boolean deleteItem, boolean groupEdit, @Nullable GroupAction groupAction) {
        if (StringUtils.isEmptyOrNull(link) || ClickUtils.isViewInvalid( this)) {
            return;
        }

        if (groupAction != null) {
            // Action type 4 marks the group in the shared cache; any other non-null action clears
            // the mark, and a null action leaves the cache unchanged.
            if (groupAction.getActionType() == 4) {
                groupActionCache.put(groupId, "");
            } else {
                groupActionCache.remove(groupId);
            }
        }

        // Group info is refreshed only for edits to the group this card decoded to.
        if (groupEdit && groupAction != null && StringUtils.isEqual(decodedSessionId, groupId)) {
            ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
            if (zoomMessenger != null) {
                zoomMessenger.refreshGroupInfo(groupAction.getGroupId());
            }
        }

        // When the linked message itself is deleted, its local copy is removed before the card is
        // rebuilt below.
        if (deleteItem && StringUtils.isEqual(decodedSessionId, groupId) && StringUtils.isEqual(decodedMessageId, itemId)) {
            ZoomMessenger zoomMessenger = MessengerHelper.getZoomMessenger();
            ZoomChatSession sessionById = null;
            if (zoomMessenger != null) {
                sessionById = zoomMessenger.getSessionById(groupId);
            }
            if (sessionById != null) {
                sessionById.deleteLocalMessage(itemId);
            }
        }

        // The two conditions are joined by or: the linked message changed, or a group-level change
        // arrived with an empty item id. Rebuilding re-decodes the link, so a group now in the
        // cache ends up with a hidden card.
        if (StringUtils.isEqual(decodedSessionId, groupId) && StringUtils.isEqual(decodedMessageId, itemId)
                || StringUtils.isEqual(decodedSessionId, groupId) && StringUtils.isEmptyOrNull(itemId)) {
            setPreviewLink(this.sessionId, this.link);
        }
    }
}
