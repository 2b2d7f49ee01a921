/*
 * A bottom sheet of extra meeting actions that stays in step with conference events while its view
 * exists. onViewCreated creates or retargets two handlers and registers them with
 * ConfEventRegistry for fixed sets of UI command types and inner message types. onDestroyView
 * unregisters both handlers. Each handler turns an event into a sink call, and the sink posts a
 * named EventAction to the event task manager. When that action runs and its listener is this
 * sheet type, it calls the matching update method. The remaining overrides supply the concrete
 * dialogs and checks that the base sheet uses.
 */
package com.belrozo.videobox.confapp.meeting.newactionsheet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.meeting.reaction.ZmFullEmojiSheet;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.HashSet;
import java.util.List;

import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.AudioConnectHelper;
import us.zoom.proguard.BaseMoreActionSheet;
import us.zoom.proguard.ChatMessageInfo;
import us.zoom.proguard.CloudDocumentHelper;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfEventRegistry;
import us.zoom.proguard.EndAllSheet;
import us.zoom.proguard.GRMoveSheet;
import us.zoom.proguard.ConfStatusMsg;
import us.zoom.proguard.InnerMsg;
import us.zoom.proguard.LogTextBuilder;
import us.zoom.proguard.SheetHelper;
import us.zoom.proguard.UICommand;
import us.zoom.proguard.WeakConfInnerHandlerBase;
import us.zoom.proguard.WeakConfUIExternalHandlerBase;
import us.zoom.proguard.ZmLogUtils;
import us.zoom.uicommon.activity.ZMActivity;

/**
 *  更多功能模块
 */
public class MoreActionNormalNewSheet extends BaseMoreActionSheet {

  /**
   * The fragment tag used by show, dismiss and the SheetHelper checks, so that all of them resolve
   * the same sheet instance.
   */
  private static final String TAG = "MoreActionSheet";

  /**
   * Returns SheetHelper's result for dismissing the sheet found under TAG in the given manager.
   */
  public static boolean dismiss(FragmentManager f) {
    return SheetHelper.dismiss(f, TAG);
  }

  /**
   * When SheetHelper.shouldShow refuses, nothing is created, which keeps a second sheet from
   * stacking on one already shown under TAG; otherwise showNow adds the new sheet synchronously.
   */
  public static void show(FragmentManager f) {
    if (!SheetHelper.shouldShow(f, TAG, null)) {
      return;
    }
    new MoreActionNormalNewSheet().showNow(f, TAG);
  }

  // ---------------------
  // 生命周期：onViewCreated/onDestroyView
  // ---------------------

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // If the view is recreated on the same instance, the existing handler is pointed back at this
    // sheet with setTarget instead of being replaced, so registration and unregistration act on
    // the same object.
    if (mWeakConfInnerHandler == null) {
      mWeakConfInnerHandler = new MyWeakConfInnerHandler(this);
    } else {
      mWeakConfInnerHandler.setTarget(this);
    }
    if (mWeakConfUIExternalHandler == null) {
      mWeakConfUIExternalHandler = new MyWeakConfUIExternalHandler(this);
    } else {
      mWeakConfUIExternalHandler.setTarget(this);
    }

    // Registration uses the Dialog session type and the static type sets, and onDestroyView must
    // pass exactly the same arguments to undo it.
    ConfEventRegistry.register(this, ZmUISessionType.Dialog, mWeakConfInnerHandler, mMonitorConfInnerMsgTypes);
    ConfEventRegistry.register(this, ZmUISessionType.Dialog, mWeakConfUIExternalHandler, mMonitorConfUICmdTypes);
  }

  @Override
  public void onDestroyView() {
    // The null checks cover a view that is torn down before onViewCreated ever ran, which leaves
    // both handlers unset.
    if (mWeakConfInnerHandler != null) {
      ConfEventRegistry.unregister(this, ZmUISessionType.Dialog, mWeakConfInnerHandler, mMonitorConfInnerMsgTypes);
    }
    if (mWeakConfUIExternalHandler != null) {
      ConfEventRegistry.unregister(this, ZmUISessionType.Dialog, mWeakConfUIExternalHandler, mMonitorConfUICmdTypes);
    }
    // Handlers are unregistered before the base class destroys the view, so no event is routed to
    // this sheet during teardown.
    super.onDestroyView();
  }

  /**
   * Static filter shared by every instance and filled once in the static block below; it limits
   * which UI commands reach MyWeakConfUIExternalHandler.
   */
  private static final HashSet<ZmConfUICmdType> mMonitorConfUICmdTypes = new HashSet<>();

  static {
    mMonitorConfUICmdTypes.add(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);
    mMonitorConfUICmdTypes.add(ZmConfUICmdType.USER_STATUS_CHANGED);
    mMonitorConfUICmdTypes.add(ZmConfUICmdType.CHAT_MESSAGE_DELETED);
    mMonitorConfUICmdTypes.add(ZmConfUICmdType.CHAT_MESSAGES_RECEIVED);
  }

  @Nullable
  private MyWeakConfUIExternalHandler mWeakConfUIExternalHandler;

  /**
   * Reaches the sheet only through mRef, and each callback returns false when mRef or the sheet it
   * refers to is null.
   */
  private static class MyWeakConfUIExternalHandler extends
      WeakConfUIExternalHandlerBase<MoreActionNormalNewSheet> {

    private static final String TAG = "MyWeakConfUIExternalHandler in MoreActionSheet";

    public MyWeakConfUIExternalHandler(@NonNull MoreActionNormalNewSheet dialog) {
      super(dialog);
    }

    @Override
    public <T> boolean handleUICommand(UICommand<T> cmd) {
      ZMLog.d(TAG, "handleUICommand cmd=%s", cmd.toString());
      if (mRef == null) {
        return false;
      }

      MoreActionNormalNewSheet dialog = mRef.get();
      if (dialog == null) {
        return false;
      }
      ZmConfUICmdType cmdType = cmd.getCmdInfo().getCmdType();
      T data = cmd.getData();
      // Each numeric status type selects one refresh. Type 170 refreshes only when the value is 1,
      // and type 58 passes value == 1 as the lobby-started flag. For example, a value of 0 with
      // type 58 calls sinkUpdateZommEventsLobby(false). Any CONF_CMD_STATUS_CHANGED returns true,
      // even with an unlisted type or data that is not a ConfStatusMsg.
      if (cmdType == ZmConfUICmdType.CONF_CMD_STATUS_CHANGED) {
        if (data instanceof ConfStatusMsg) {
          ConfStatusMsg msg = (ConfStatusMsg) data;
          if (msg.getStatusType() == 116) {
            dialog.sinkUpdateFeedBack();
          } else if (msg.getStatusType() == 170) {
            if (msg.getValue() == 1) {
              dialog.sinkUpdateActionSheet();
            }
          } else if (msg.getStatusType() == 91) {
            dialog.sinkUpdateRecord();
          } else if (msg.getStatusType() == 58) {
            dialog.sinkUpdateZommEventsLobby(msg.getValue() == 1);
          } else if (msg.getStatusType() == 34) {
            dialog.sinkUpdateRaiseHandBtn();
          } else if (msg.getStatusType() == 243) {
            dialog.sinkUpdateActionSheet();
          }
        }
        return true;
      } else if (cmdType == ZmConfUICmdType.CHAT_MESSAGE_DELETED) {
        dialog.sinkUpdateActionSheet();
        return true;
      }
      return false;
    }

    @Override
    public boolean onUserStatusChanged(int status, int cmd, long hostId, int persionId) {
      if (mRef == null) {
        return false;
      }
      MoreActionNormalNewSheet dialog = mRef.get();
      if (dialog == null) {
        return false;
      }
      // Codes 41, 42 and 45 route to the feedback sink, and 27 or 1 rebuild the whole sheet; every
      // other code returns false, and status, hostId and persionId are not examined.
      if (cmd == 41 || cmd == 42 || cmd == 45) {
        dialog.sinkUpdateFeedBack();
        return true;
      } else {
        if (cmd == 27 || cmd == 1) {
          dialog.sinkUpdateActionSheet();
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean onChatMessagesReceived(int requestId, boolean isThread, List<ChatMessageInfo> msgList) {
      ZMLog.d(TAG, "onChatMessagesReceived isLargeGroup=%B", isThread);
      if (mRef == null) {
        return false;
      }

      MoreActionNormalNewSheet dialog = mRef.get();
      if (dialog == null) {
        return false;
      }
      dialog.sinkUpdateActionSheet();
      return true;
    }

  }

  /**
   * Filter for inner messages, holding the single type that handleInnerMsg acts on.
   */
  private static final HashSet<ZmConfInnerMsgType> mMonitorConfInnerMsgTypes = new HashSet<>();

  static {
    mMonitorConfInnerMsgTypes.add(ZmConfInnerMsgType.ANNOTATE_STATUS_CHANGED);
  }

  @Nullable
  private MyWeakConfInnerHandler mWeakConfInnerHandler;

  private static class MyWeakConfInnerHandler extends WeakConfInnerHandlerBase<MoreActionNormalNewSheet> {

    private static final String TAG = "MyWeakConfInnerHandler in MoreActionSheet";

    public MyWeakConfInnerHandler(@NonNull MoreActionNormalNewSheet dialog) {
      super(dialog);
    }

    @Override
    public <T> boolean handleInnerMsg(InnerMsg<T> msg) {
      ZMLog.d(TAG, "handleInnerMsg msg=%s mRef=" + mRef, msg.toString());
      if (mRef == null) {
        return false;
      }

      MoreActionNormalNewSheet dialog = mRef.get();
      if (dialog == null) {
        return false;
      }

      // An annotation status change rebuilds the whole sheet; any other inner message returns
      // false.
      if (msg.getMsgType() == ZmConfInnerMsgType.ANNOTATE_STATUS_CHANGED) {
        dialog.sinkUpdateActionSheet();
        return true;
      }
      return false;
    }
  }

  private void sinkUpdateFeedBack() {

    getNonNullEventTaskManagerOrThrowException().post("sinkUpdateFeedback", new EventAction("sinkUpdateFeedback") {

      @Override
      public void run(@NonNull IUIElement listener) {
        if (!(listener instanceof MoreActionNormalNewSheet)) {
          ZmLogUtils.logUnexpected("MoreActionSheet: sinkUpdateFeedBack");
        }
      }
    });
  }

  /**
   * The action name is the same as the post key. Because run receives a plain IUIElement, the
   * listener is type-checked first, and a mismatch is logged rather than thrown.
   */
  private void sinkUpdateRecord() {
    getNonNullEventTaskManagerOrThrowException().post("sinkUpdateMoreRecord", new EventAction("sinkUpdateMoreRecord") {

      @Override
      public void run(@NonNull IUIElement listener) {
        if (listener instanceof MoreActionNormalNewSheet) {
          ((MoreActionNormalNewSheet)listener).updateRecord();
        } else {
          ZmLogUtils.logUnexpected("MoreActionSheet: sinkUpdateRecord");
        }
      }
    });

  }

  private void sinkUpdateRaiseHandBtn() {
    getNonNullEventTaskManagerOrThrowException().post("sinkUpdateRaiseHandBtn", new EventAction("sinkUpdateRaiseHandBtn") {

      @Override
      public void run(@NonNull IUIElement listener) {
        if (!(listener instanceof MoreActionNormalNewSheet)) {
          ZmLogUtils.logUnexpected("MoreActionSheet: sinkUpdateRaiseHandBtn");
        }
      }
    });
  }

  /**
   * isLobbyStart is final so that the anonymous action can capture it; the value is read when the
   * action runs, not when it is posted.
   */
  private void sinkUpdateZommEventsLobby(final boolean isLobbyStart) {
    getNonNullEventTaskManagerOrThrowException().post("sinkLobbyChanged", new EventAction("sinkLobbyChanged") {

      @Override
      public void run(@NonNull IUIElement listener) {
        if (listener instanceof MoreActionNormalNewSheet) {
          ((MoreActionNormalNewSheet)listener).updateZommEventsLobby(isLobbyStart);
        } else {
          ZmLogUtils.logUnexpected("MoreActionSheet: sinkLobbyChanged");
        }
      }
    });
  }

  @Override
  protected void showCloudDocumentDashboard(Activity activity) {
    CloudDocumentHelper.showDashboard(activity, false);
  }

  /**
   * The permission result is deferred through the task manager like other events, and the request
   * code and both arrays are captured for handleRequestPermissionResult.
   */
  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
      final int[] grantResults) {
    getNonNullEventTaskManagerOrThrowException().post("sinkMoreBottomSheetPermissionResult",
        new EventAction("sinkMoreBottomSheetPermissionResult") {

          @Override
          public void run(@NonNull IUIElement listener) {
            if (listener instanceof MoreActionNormalNewSheet) {
              ((MoreActionNormalNewSheet)listener).handleRequestPermissionResult(requestCode, permissions,
                  grantResults);
            } else {
              ZmLogUtils.logUnexpected("MoreActionSheet: onRequestPermissionsResult");
            }
          }
        });
  }

  @Override
  protected void showGRMoveDialog(ZMActivity activity) {
    // Opens the move sheet on the activity's support fragment manager.
    GRMoveSheet.show(activity.getSupportFragmentManager());
  }

  @Override
  protected void showConnectAudioDialog(ZMActivity activity, long type) {
    AudioConnectHelper.showConnectAudioDialog(activity, type);
  }

  @Override
  protected void onClaimHostRoleClicked(ZMActivity activity) {
    // When conference status is available and a host is present, setData(activity) runs. Otherwise
    // only a ConfActivity is asked for the host key, and any other activity type gets no action.
    IDefaultConfStatus status = ConfController.getInstance().getDefaultConfStatus();
    if (status != null && status.hasHostinMeeting()) {
      setData(activity);
    } else if (activity instanceof ConfActivity) {
      ConfActivity confActivity = (ConfActivity) activity;
      confActivity.enterHostKeyToClaimHost();
    }
  }

  @Override
  public void onMoreEmojiClick() {
    // Opens the full emoji sheet on the manager returned by getFragmentManager.
    ZmFullEmojiSheet.show(getFragmentManager());
  }

  @Override
  protected void endAllBO() {
    // Unlike the emoji sheet, the end-all sheet is shown on the parent fragment manager.
    EndAllSheet.show(getParentFragmentManager());
  }

  @Override
  protected boolean isDisconnectAudioDisabled() {
    // Without an activity, audio disconnect is reported as allowed.
    if (getActivity() == null) {
      return false;
    }
    if (!(getActivity() instanceof ConfActivity)) {
      // A wrong activity type is reported as a ClassCastException without being thrown, and the
      // method then falls back to false.
      ZmLogUtils.reportException(new ClassCastException(LogTextBuilder.newBuilder("MoreActionSheet-> isDisconnectAudioDisabled: ")
          .append(getActivity()).toString()));
      return false;
    }
    ConfActivity confActivity = (ConfActivity) getActivity();
    // The answer comes from the activity's conference parameters.
    return confActivity != null && confActivity.getConfParams().isDisconnectAudioDisabled();
  }
}
