/*
 * Exposes chat features to the rest of the app as a routed service. It lazily builds and caches
 * one chat module, reads message bodies and types from the messenger, forwards compose cards over
 * the default EventBus, and wires messenger callbacks when a conference enables the new chat
 * experience. The module cached by createModule is the same object that getIMModule and getModule
 * return, so both return null until createModule has run once. Message lookups go through
 * MessengerHelper, and they fall back to an empty string when the messenger, session or message is
 * missing.
 */
package com.belrozo.videobox.chat;

import org.greenrobot.eventbus.EventBus;

import androidx.annotation.Nullable;

import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.ptapp.CrawlerLinkPreviewUI;
import com.belrozo.videobox.ptapp.EmbeddedFileIntegrationUICallback;
import com.belrozo.videobox.ptapp.IMCallbackUI;
import com.belrozo.videobox.ptapp.PrivateStickerUICallBack;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ThreadDataUI;
import com.belrozo.videobox.ptapp.ZoomMessageTemplateUI;
import com.belrozo.videobox.ptapp.ZoomMessengerUI;
import com.belrozo.videobox.ptapp.ZoomPublicRoomSearchUI;
import com.belrozo.videobox.ptapp.mm.CrawlerLinkPreview;
import com.belrozo.videobox.ptapp.mm.EmbeddedFileIntegrationMgr;
import com.belrozo.videobox.ptapp.mm.MMPrivateStickerMgr;
import com.belrozo.videobox.ptapp.mm.ZMBuddySyncInstance;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.ptapp.mm.ZoomPublicRoomSearchData;

import us.zoom.annotation.ZmRoute;
import us.zoom.core.helper.ZMLog;
import us.zoom.core.interfaces.IModule;
import us.zoom.core.model.ZmMainboardType;
import us.zoom.module.api.IMainService;
import us.zoom.module.api.chat.IChatService;
import us.zoom.proguard.ChatMainboard;
import us.zoom.proguard.EventMessage;
import us.zoom.proguard.ChatModule;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.IChatModuleProvider;
import us.zoom.proguard.IMModule;
import us.zoom.proguard.ChatMainboardLite;
import us.zoom.proguard.TextBuilder;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.ZmAppContextHolder;
import us.zoom.proguard.ZmServiceLocator;

@ZmRoute(path = "/imcommon/IChatService", name = "IChatService", group = "videobox")
public class ZmChatServiceImpl implements IChatService, IChatModuleProvider {
  private static final String TAG = "ZmChatServiceImpl";
  /**
   * Set once by createModule and never cleared here, so it stays null until that call.
   */
  @Nullable
  private ChatModule mChatModule;

  public ZmChatServiceImpl() {
  }

  @Nullable
  private ChatModule createMainboard(ZmMainboardType mainboardType) {
    ZMLog.d(TAG, TextBuilder.create("createMainboard mainboardType=")
        .append(mainboardType.name()).toString());
    if (ZmAppContextHolder.getInstance().isLiteMode()) {
      return new ChatMainboardLite();
    }
    return new ChatMainboard();
  }

  @Override
  public void appendCardToCompose(String sessionId, String cardTitle,
      String cardContent, String footer, String type) {
    // Subscribers receive a bare String array whose positions hold sessionId, cardTitle,
    // cardContent, footer and type in that order. Any receiver must index it the same way, so
    // reordering these values breaks them silently.
    EventBus.getDefault().post(new String[] {
        sessionId, cardTitle, cardContent, footer, type});

  }

  @Nullable
  @Override
  public IModule createModule(ZmMainboardType mainboardType) {
    // Later calls return the cached module, so a different mainboardType passed after the first
    // call has no effect.
    if (mChatModule != null) {
      return mChatModule;
    }
    mChatModule = createMainboard(mainboardType);
    return mChatModule;
  }

  @Override
  public <T> void onMessageReceived(EventMessage<T> m) {
  }

  @Nullable
  @Override
  public String getChatMessage(String sessionId, String messageId) {
    ZoomMessenger zoomMessenger = MessengerHelper.getMessenger();
    // A missing messenger, session or message each yields an empty string, not null.
    if (zoomMessenger == null) {
      return "";
    }
    ZoomChatSession zoomChatSession = zoomMessenger.getSessionById(sessionId);
    if (zoomChatSession == null) {
      return "";
    }
    ZoomMessage zoomMessage = zoomChatSession.getMessageById(messageId);
    if (zoomMessage == null) {
      return "";
    }

    return (String) zoomMessage.getBody();
  }

  @Nullable
  @Override
  public String getChatMessageType(String sessionId, String messageId) {
    ZoomMessenger zoomMessenger = MessengerHelper.getMessenger();
    if (zoomMessenger == null) {
      return "";
    }
    ZoomChatSession zoomChatSession = zoomMessenger.getSessionById(sessionId);
    if (zoomChatSession == null) {
      return "";
    }
    ZoomMessage zoomMessage = zoomChatSession.getMessageById(messageId);
    if (zoomMessage == null) {
      return "";
    }

    // A message counts as rich text whenever it has a non-null font style and as plain text
    // otherwise. An empty string still comes back when the message cannot be found.
    return zoomMessage.getFontStyte() != null ? "richtext" : "plaintext";
  }

  @Nullable
  @Override
  public IMModule getIMModule() {
    // Null until createModule has run.
    return mChatModule;
  }

  public boolean isInited() {
    return MessengerHelper.isInited();
  }

  @Override
  public boolean isEnabled() {
    // Because this is always true, the isEnabled check in initChatMsg passes whenever the locator
    // returns this class.
    return true;
  }

  @Nullable
  @Override
  public String getModuleName() {
    return TAG;
  }

  @Nullable
  public ChatModule getModule() {
    return mChatModule;
  }

  @Override
  public int isFileAllowDownloadInMeetingChat(String fileID) {
    // The conference context manager's check for fileID maps to 7 when it returns 0 and to 8 for
    // any other value.
    boolean isAllow = ConfController.getInstance().getConfContextManager()
        .needPromotePotentialSecuritylssueDialog(fileID) == 0;

    return isAllow ? 7 : 8;
  }

  @Override
  public void initChatMsg() {
    IDefaultConfContext defaultConfContext = ConfController.getInstance().getConfContext();
    // The method runs only when a conference context exists and reports the new chat experience
    // enabled, and an enabled chat service and a main service are both registered. Otherwise it
    // returns without changing anything.
    if (defaultConfContext != null && defaultConfContext.isPMCNewExperienceEnabled()) {
      IChatService chatService = ZmServiceLocator.getInstance().getService(IChatService.class);
      if (chatService != null && chatService.isEnabled()) {
        IMainService iMainService = ZmServiceLocator.getInstance().getService(IMainService.class);
        if (iMainService == null) {
          return;
        } else {
          // The web sign-on flag is set before any callback is registered, and the token-expired
          // flag is cleared only at the end, after all registrations.
          iMainService.setWebSignedOn(true);
          ZoomMessenger zoomMessenger = MessengerHelper.getMessenger();
          // Without a messenger, its message UI, public room search callback, thread data UI and
          // current user JID are skipped. The sticker, buddy sync, link preview, template and
          // embedded file steps below still run.
          if (zoomMessenger != null) {
            zoomMessenger.setMsgUI(ZoomMessengerUI.getInstance());
            ZoomPublicRoomSearchData recomGroupData = zoomMessenger.getPublicRoomSearchData();
            if (recomGroupData != null) {
              recomGroupData.setCallback(ZoomPublicRoomSearchUI.getInstance());
            }

            ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
            if (threadDataProvider != null) {
              threadDataProvider.setMsgUI(ThreadDataUI.getInstance());
            }

            ZoomBuddy zoomBuddy = zoomMessenger.getMyself();
            if (zoomBuddy != null) {
              // The logged-in user's JID comes from the messenger's own buddy record and is pushed
              // into the main service.
              iMainService.ZmPtUtils_setCurrentLoggedInUserJid(zoomBuddy.getJid());
            }
          }

          MMPrivateStickerMgr privateStickerMgr = MessengerHelper.getPrivateStickerMgr();
          if (privateStickerMgr != null) {
            privateStickerMgr.registerUICallBack(PrivateStickerUICallBack.getInstance());
          }

          // Requests a refresh of all buddies through the sync singleton whether or not the
          // messenger was present.
          ZMBuddySyncInstance.getInsatance().refreshAllBuddy();
          CrawlerLinkPreview crawlerLinkPreview = MessengerHelper.getCrawlerLinkPreview();
          if (crawlerLinkPreview != null) {
            crawlerLinkPreview.RegisterUICallback(CrawlerLinkPreviewUI.getInstance());
          }

          IMCallbackUI.getInstance().registerCallback();

          ZoomMessageTemplate zoomMessageTemplate = MessengerHelper.getMessageTemplate();
          if (zoomMessageTemplate != null) {
            zoomMessageTemplate.registerCommonAppUICallback(ZoomMessageTemplateUI.getInstance());
          }

          EmbeddedFileIntegrationMgr embeddedFileIntegrationMgr = MessengerHelper.getEmbeddedFileIntegrationMgr();
          if (embeddedFileIntegrationMgr != null) {
            embeddedFileIntegrationMgr.registerUICallback(EmbeddedFileIntegrationUICallback.getInstance());
          }

          iMainService.setTokenExpired(false);
        }
      }
    }
  }

  @Override
  public void showMainChat() {
  }

  @Override
  public void setInited(boolean inited) {
    // The flag lives in MessengerHelper, so isInited reads back what this setter stores.
    MessengerHelper.setInited(inited);
  }

  @Override
  public void setWebSignedOn(boolean signed) {
    MessengerHelper.setWebSignedOn(signed);
  }
}
