/*
 * Holds the users who are waiting or on hold and binds each one into a waiting-room row with an
 * avatar, an action button and an optional rejoin count. The list changes through per-user
 * updateUser, bulk addUsers, and GUID-based removeWaitingUsers and updateWaitingUsers. The bulk
 * paths end in refreshList, which rebuilds the header and redraws everything, whereas updateUser
 * only rebuilds the header. Row actions go back to the conference instance as user commands: the
 * button sends a code that depends on master-conference mode, and a long press offers remove or
 * rename. Master-conference mode also switches which user lookups and feature flags are used.
 */
package com.belrozo.videobox.plist.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmAttentionTrackMgr;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.conference.jni.CmmMasterUserList;
import com.belrozo.videobox.conference.jni.confinst.IConfInst;
import com.belrozo.videobox.plist.scene.ZmPListSceneHelper;
import com.belrozo.videobox.view.AvatarView;

import java.util.List;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ListHeader;
import us.zoom.proguard.ListItem;
import us.zoom.proguard.MeetingUtils;
import us.zoom.proguard.PermissionUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.WaitingDialogHelper;
import us.zoom.proguard.WaitingUserItem;
import us.zoom.proguard.ZmAlertDialog;
import us.zoom.proguard.FeatureUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.uicommon.adapter.ZMMenuAdapter;
import us.zoom.videomeetings.R;

public class WaitingListAdapter extends ZmBasePListRecyclerAdapter {

  /**
   * Log tag for the debug traces below.
   */
  private final String tag = "ZmRecyclerWaitingRListAdapter";

  /**
   * Appends with no duplicate check, then rebuilds the header and redraws the whole list.
   */
  public void addUsers(List<WaitingUserItem> listItems) {
    items.addAll(listItems);
    refreshList();
  }

  @Override
  public boolean updateUser(CmmUser user, int newStatus) {
    WaitingUserItem newItem = new WaitingUserItem(user);

    boolean isVisible = ConfController.getInstance().getConfMgr().isUserOnHold(user);
    int position = getPositionById(newItem.getId());
    boolean notifyChanged = false;
    if (position >= 0) {
      if (!isVisible || newStatus == 1) {
        items.remove(position);
      } else {
        // change
        items.set(position, newItem);
      }
      notifyChanged = true;
    } else {
      if (isVisible) {
        if (newStatus == 1) {
          return false;
        }
        items.add(newItem);
        notifyChanged = true;
      }
    }
    if (notifyChanged) {
      refreshHeader();
    }
    return notifyChanged;
  }

  @Override
  public BaseItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.zm_waitinglist_item, parent, false);
    return new WaitingViewHolder(view);
  }

  @Override
  public void bindItemViewHolder(BaseItemViewHolder holder,
      int position) {
    if (holder instanceof WaitingViewHolder) {
      ((WaitingViewHolder) holder).bind(position);
    }
  }

  /**
   * Each GUID is looked up afresh after the earlier removals, so shifted indices are never reused,
   * and GUIDs not present are skipped. One refreshList follows all removals, and only if something
   * was removed.
   */
  public boolean removeWaitingUsers(List<String> removeUsers) {
    boolean notifyChanged = false;
    for (String removeUser : removeUsers) {
      int position = findPosition(removeUser);
      ZMLog.d(tag, "addWaitingUser removeUsers==" + removeUsers + " removeUser=="
          + removeUser + " position==" + position);
      if (position >= 0) {
        items.remove(position);
        notifyChanged = true;
      }
    }
    if (notifyChanged) {
      refreshList();
    }
    return notifyChanged;
  }

  /**
   * GUIDs are resolved through the master user list, and unresolved GUIDs are skipped. Users not
   * in silent mode are also skipped, so their existing entries stay as they were. Silent-mode
   * users are replaced in place when listed and appended otherwise. Returns false with no change
   * if the master list is unavailable.
   */
  public boolean updateWaitingUsers(List<String> modifiedUsers) {
    CmmMasterUserList userList = ConfController.getInstance().getConfMgr().getMasterUserList();
    if (userList == null) {
      return false;
    }
    boolean notifyChanged = false;
    for (String modifiedUser : modifiedUsers) {
      int position = findPosition(modifiedUser);
      ZMLog.d(tag,
          "addWaitingUser modifiedUser==" + modifiedUser + " modifiedUser==" + modifiedUser
              + " position==" + position);
      CmmUser user = userList.getUserByGuid(modifiedUser);
      if (user == null) {
        continue;
      }
      if (position >= 0) {
        if (user.inSilentMode()) {
          WaitingUserItem item = new WaitingUserItem(user);
          items.set(position, item);
          notifyChanged = true;
        }
      } else {
        if (user.inSilentMode()) {
          WaitingUserItem item = new WaitingUserItem(user);
          items.add(item);
          notifyChanged = true;
        }
      }
    }
    if (notifyChanged) {
      refreshList();
    }
    return notifyChanged;
  }

  /**
   * Linear scan that compares each item's GUID with StringUtils.isEqual. Returns the index of the
   * first match, or -1.
   */
  private int findPosition(String guid) {
    int i = 0;
    for (ListItem item : items) {
      if (StringUtils.isEqual(item.getGuid(), guid)) {
        return i;
      }
      i++;
    }
    return -1;
  }

  public class WaitingViewHolder extends BaseItemViewHolder {

    private AvatarView avatarView;

    private TextView screenNameView;

    private Button adminButton;

    private TextView joiningView;

    private ImageView attentionView;

    private TextView leftCountView;

    public WaitingViewHolder(View itemView) {
      super(itemView);
      avatarView = itemView.findViewById(R.id.avatarView);
      screenNameView = itemView.findViewById(R.id.txtScreenName);
      adminButton = itemView.findViewById(R.id.btnAdmin);
      joiningView = itemView.findViewById(R.id.txtJoining);
      attentionView = itemView.findViewById(R.id.imgAttention);
      leftCountView = itemView.findViewById(R.id.txtLeftCount);
    }

    /**
     * A position past the end, or an entry that is not a waiting user, leaves the row as it was.
     */
    public void bind(int position) {
      if (items.size() <= position || items.size() == 0) {
        return;
      }

      ListItem item = items.get(position);
      if (!(item instanceof WaitingUserItem)) {
        return;
      }

      WaitingUserItem waitingItem = (WaitingUserItem) item;

      // E2E number of return join waiting room
      int leftTimes = ZmPListSceneHelper.getLeftTimes(waitingItem.getLeftCountKey());
      // The count shows only from 4 rejoins up, and never in a master conference. With 5, the
      // plural resource is formatted with 5; with 3, the view is hidden.
      if (leftTimes < 4 || MeetingUtils.isMasterConf()) {
        leftCountView.setVisibility(View.GONE);
      } else {
        Context context = VideoBoxApplication.getNonNullInstance();
        leftCountView.setText(context.getResources().getQuantityString(
            R.plurals.zm_e2e_plist_left_times_171869, leftTimes, leftTimes));
        leftCountView.setVisibility(View.VISIBLE);
      }

      screenNameView.setText(waitingItem.getName());

      // Conference lookups are skipped in the layout editor, and the bind ends early if the
      // conference context is missing.
      if (!itemView.isInEditMode()) {
        IConfInst confInst = ConfController.getInstance().getConfInst();
        CmmConfContext confContext = confInst.getConfContext();
        if (confContext == null) {
          return;
        }

        CmmUser user;
        boolean supportSilentMode;
        boolean canAdmit;
        // In master-conference mode, the user and both feature flags come from the master set;
        // otherwise they come from the current conference instance.
        if (MeetingUtils.isMasterConf()) {
          user = ConfController.getInstance().getConfMgr()
              .getMasterUserById(waitingItem.getId());
          supportSilentMode = confContext.isMasterConfSupportSilentMode();
          canAdmit = confContext.isMasterConfSupportPutUserinWaitingListUponEntry();
        } else {
          user = confInst.getUserById(waitingItem.getId());
          supportSilentMode = confContext.isMeetingSupportSilentMode();
          canAdmit = confContext.supportPutUserinWaitingListUponEntryFeature();
        }

        // In end-to-end encrypted meetings, when the id lookup returns null, the user is looked up
        // again by unique user id.
        if (confContext.isE2EEncMeeting() && user == null) {
          CmmUserList userList = confInst.getUserList();
          if (userList != null) {
            user = userList.getUserByUniqueUserId(waitingItem.getUniqueUserId());
          }
        }

        AvatarView.AvatarParams params = new AvatarView.AvatarParams();
        params.setNames(waitingItem.getName(), waitingItem.getName());

        // Avatar and button state are updated only when a user was found; with none, the avatar
        // keeps what the recycled row held.
        if (user != null) {

          CmmConfStatus confStatus = confInst.getConfStatusObj();
          // When the conference disallows avatars, an empty URL is used. Phone-only and H.323
          // users get fixed drawables, and everyone else gets the item's avatar path.
          if (confStatus != null && !confStatus.isAvatarAllowed()) {
            params.setAvatarUrl("");
          } else {
            if (user.isPureCallInUser()) {
              params.setResId(R.drawable.avatar_phone_green, null);
            } else if (user.isH323User()) {
              params.setResId(R.drawable.zm_h323_avatar, null);
            } else {
              params.setAvatarUrl(waitingItem.getAvatarPath());
            }
          }

          avatarView.setAvatarParams(params);

          if (user.isLeavingSilentMode()) {
            adminButton.setVisibility(View.GONE);
            joiningView.setVisibility(View.VISIBLE);
          } else {
            adminButton.setVisibility(View.VISIBLE);
            joiningView.setVisibility(View.GONE);
          }
        }

        // This check decides the button's final visibility and overrides the one above. The button
        // shows only with silent-mode support and a found user who is not leaving silent mode. Its
        // label is admit when waiting-list-on-entry is supported, and leave silent mode otherwise.
        if (!supportSilentMode || user == null || user.isLeavingSilentMode()) {
          adminButton.setVisibility(View.GONE);
        } else {
          adminButton.setVisibility(View.VISIBLE);
          Context context = VideoBoxApplication.getNonNullInstance();
          adminButton.setText(
              context.getString(
                  canAdmit ? R.string.zm_btn_admit : R.string.zm_mi_leave_silent_mode));
        }

        CmmUser me = confInst.getMyself();
        CmmAttentionTrackMgr attentionTrackMgr = ConfController.getInstance()
            .getConfMgr()
            .getAttentionTrackAPI();
        // For hosts, co-hosts and breakout moderators with attention tracking on, the icon is
        // INVISIBLE, keeping its layout space without showing. Everyone else gets GONE.
        if (attentionTrackMgr != null && attentionTrackMgr.isConfAttentionTrackEnabled()
            && FeatureUtils.isAttentionTrackSupported() && me != null
            && (me.isHost() || me.isCoHost() || me.isBOModerator())) {
          attentionView.setVisibility(View.INVISIBLE);
        } else {
          attentionView.setVisibility(View.GONE);
        }
      }
      // A long press opens the item menu anchored on this row. Returning false leaves the event
      // unconsumed.
      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (v == null) {
            return false;
          }
          getOuter().showItemMenu(waitingItem, itemView);
          return false;
        }
      });

      adminButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          sendWaitingCmd(waitingItem);
        }
      });
    }

    /**
     * Gives the anonymous listener a reference to the enclosing adapter.
     */
    final WaitingListAdapter getOuter() {
      return WaitingListAdapter.this;
    }
  }

  /**
   * Sends the row button's command for this user id to the conference instance, using code 49 in a
   * master conference and 48 otherwise.
   */
  private void sendWaitingCmd(WaitingUserItem item) {
    if (MeetingUtils.isMasterConf()) {
      ConfController.getInstance().getConfInst()
          .handleUserCmd(49, item.getId());
    } else {
      ConfController.getInstance().getConfInst()
          .handleUserCmd(48, item.getId());

    }
  }

  /**
   * Sends command 32 for this user id; the menu's first entry calls it.
   */
  private void removeUser(long userId) {
    ConfController.getInstance().getConfInst().handleUserCmd(32, userId);
  }

  /**
   * The menu opens only with a conference context, support for silent mode or
   * waiting-list-on-entry, and MeetingUtils.canShowSilentMenu(). Rename is added only outside
   * end-to-end encrypted meetings and when PermissionUtils.canRename() allows it. The dialog
   * closes on an outside touch.
   */
  private void showItemMenu(WaitingUserItem item, final View anchorView) {
    Context context = anchorView.getContext();
    if (context == null) {
      return;
    }
    IConfInst confInst = ConfController.getInstance().getConfInst();
    CmmConfContext confContext = confInst.getConfContext();
    if (confContext == null) {
      return;
    }

    if (!(confContext.isMeetingSupportSilentMode()
        || confContext.supportPutUserinWaitingListUponEntryFeature())) {
      return;
    }

    if (!MeetingUtils.canShowSilentMenu()) {
      return;
    }

    // menu action 0 removes the user, 1 renames them
    ZMMenuAdapter<WaitingUserItem.MenuItem> menuAdapter = new ZMMenuAdapter<>(context, false);
    menuAdapter.addItem(new WaitingUserItem.MenuItem(
        context.getString(R.string.zm_btn_remove), 0));
    if (!confContext.isE2EEncMeeting()) {
      if (PermissionUtils.canRename()) {
        menuAdapter.addItem(new WaitingUserItem.MenuItem(
            context.getString(R.string.zm_btn_rename), 1));
      }
    }

    Dialog menuDialog = new ZmAlertDialog.Builder(context)
        .setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int index) {
            if (index == 0) {
              removeUser(item.getId());
            } else if (index == 1) {
              showRenameDialog(item, context);
            }
          }
        }).create();
    menuDialog.setCanceledOnTouchOutside(true);
    menuDialog.show();
  }

  /**
   * Needs a ZMActivity for its fragment manager, and passes the user's id and current name to the
   * rename dialog.
   */
  private void showRenameDialog(WaitingUserItem item, Context context) {
    if (context instanceof ZMActivity) {
      WaitingDialogHelper.show(
          ((ZMActivity) context).getSupportFragmentManager(),
          item.getId(),
          item.getName(),
          true);
    }
  }

  /**
   * Runs after bulk changes: the header first so its counts match, then a full redraw.
   */
  private void refreshList() {
    refreshHeader();
    notifyDataSetChanged();
  }

  @Override
  public void refreshHeader() {
    if (header == null) {
      header = new ListHeader();

      CmmConfContext confContext = ConfController.getInstance()
          .getConfInst()
          .getConfContext();

      boolean canAdmitAll = false;
      boolean isMasterConf = false;
      if (confContext != null) {
        if (MeetingUtils.isMasterConf()) {
          canAdmitAll = confContext.isMasterConfSupportPutUserinWaitingListUponEntry();
          isMasterConf = true;
        } else {
          canAdmitAll = confContext.supportPutUserinWaitingListUponEntryFeature();
        }
      }

      if (StringUtils.isEmpty(header.getTitle())
          || StringUtils.isEmpty(header.getSubtitle())) {
        Context context = VideoBoxApplication.getNonNullInstance();
        String buttonText;
        if (canAdmitAll) {
          header.setTitleRes(R.string.zm_lbl_people_in_waiting);
          buttonText = context.getString(R.string.zm_btn_admit_all_39690);
        } else {
          buttonText = context.getString(R.string.zm_btn_take_off_all_39690);
          header.setTitleRes(R.string.zm_lbl_people_on_hold);
        }
        header.setSubtitle(buttonText);
      }
      header.setShowHeader(false);
      header.setMasterMode(isMasterConf);
    }

    header.setActionEnabled(items.size() > 0);

    Context context = VideoBoxApplication.getNonNullInstance();

    header.setTitle(context.getString(header.getTitleRes(), items.size()));
    header.setSortEnabled(items.size() >= 2);
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onMoreClicked() {

  }
}
