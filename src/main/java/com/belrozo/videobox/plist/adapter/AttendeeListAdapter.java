/*
 * Keeps a list of webinar attendees for a participants RecyclerView and binds each one into an
 * attendee row. Attendees arrive in bulk through addAttendees or one at a time through updateUser,
 * and both rebuild the shared header from the conference's view-only user count. sortAttendees
 * reorders the shared items list in place. Tapping a row opens a per-user action dialog, and the
 * header's more action opens the full attendee list; both happen only when the stored context is a
 * ZMActivity.
 */
package com.belrozo.videobox.plist.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmAttentionTrackMgr;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.meeting.reaction.ZmEmojiReactionMgr;
import com.belrozo.videobox.fragment.PAttendeeListActionDialog;
import com.belrozo.videobox.fragment.QAWebinarAttendeeListFragment;

import java.util.Collections;
import java.util.List;

import us.zoom.proguard.AttendeeComparator;
import us.zoom.proguard.AttendeeItem;
import us.zoom.proguard.AudioIconHelper;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.FeatureUtils;
import us.zoom.proguard.ListHeader;
import us.zoom.proguard.ListItem;
import us.zoom.proguard.PermissionUtils;
import us.zoom.proguard.SortHelper;
import us.zoom.proguard.StringUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class AttendeeListAdapter extends ZmBasePListRecyclerAdapter {

  /**
   * Context given at construction. Dialogs and fragments are shown only when it is a ZMActivity,
   * while header strings are read from the application instance instead.
   */
  private final Context context;

  public AttendeeListAdapter(Context context) {
    this.context = context;
  }

  /**
   * Appends in the given order with no duplicate check and no adapter notification. Only the
   * header is rebuilt, so the caller has to notify the view.
   */
  public void addAttendees(List<AttendeeItem> attendees) {
    items.addAll(attendees);
    refreshHeader();
  }

  @Override
  public boolean updateUser(CmmUser user, int newStatus) {
    if (!user.isViewOnlyUserCanTalk()) {
      return false;
    }
    AttendeeItem attendeeItem = new AttendeeItem(user);
    int position = getPositionById(attendeeItem.getId());
    boolean notifyChanged = false;
    if (position >= 0) {
      items.set(position, attendeeItem);
      notifyChanged = true;
    } else {
      if (newStatus != 1) {
        items.add(attendeeItem);
        notifyChanged = true;
      }
    }

    refreshHeader();

    return notifyChanged;
  }

  @Override
  public BaseItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.zm_qa_webinar_attendee_email_item, parent, false);
    return new AttendeeViewHolder(view);
  }

  @Override
  public void bindItemViewHolder(BaseItemViewHolder holder,
      int position) {
    if (holder instanceof AttendeeViewHolder) {
      ((AttendeeViewHolder) holder).bind(position);
    }
  }

  @Override
  public void onMoreClicked() {
    openAttendeeList();
  }

  /**
   * Does nothing unless PermissionUtils.hasPermission(1) passes and the context is a ZMActivity,
   * whose fragment manager hosts the dialog for this user id.
   */
  private void showActionDialog(AttendeeItem item) {
    if (!PermissionUtils.hasPermission(1)) {
      return;
    }
    if (context instanceof ZMActivity) {
      PAttendeeListActionDialog.show(((ZMActivity) context).getSupportFragmentManager(),
          item.getUserId());
    }
  }

  /**
   * The more action does nothing unless the context is a ZMActivity that can host the attendee
   * list fragment.
   */
  private void openAttendeeList() {
    if (!(context instanceof ZMActivity)) {
      return;
    }
    QAWebinarAttendeeListFragment.show((ZMActivity) context, 0);
  }

  @Override
  public void refreshHeader() {
    if (header == null) {
      header = new ListHeader();
      if (StringUtils.isEmpty(header.getTitle())) {
        header.setTitleRes(R.string.zm_webinar_txt_attendees);
      }
      header.setShowHeader(true);
    }
    header.setActionEnabled(true);
    header.setShowMore(true);
    header.setHasItems(items.size() > 0);
    Context context = VideoBoxApplication.getNonNullInstance();
    header.setTitle(context.getString(header.getTitleRes(),
        ConfController.getInstance().getConfMgr().getViewOnlyUserCount()));
  }

  public void sortAttendees() {
    // Sorts items in place by the current sort type and sends no notification.
    Collections.sort(items, new AttendeeComparator(SortHelper.getSortType()));
  }

  /**
   * Rebuilds the header data, then asks the view to rebind adapter position 0 only.
   */
  public void updateHeader() {
    refreshHeader();
    notifyItemChanged(0);
  }

  public class AttendeeViewHolder extends BaseItemViewHolder {

    TextView nameView;
    TextView roleView;
    ImageView audioView;
    ImageView raiseHandView;
    ImageView attentionView;

    public AttendeeViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.txtName);
      roleView = itemView.findViewById(R.id.txtRole);
      audioView = itemView.findViewById(R.id.imgAudio);
      raiseHandView = itemView.findViewById(R.id.imgRaiseHand);
      attentionView = itemView.findViewById(R.id.imgAttention);
    }

    /**
     * position indexes items directly. A position past the end, or an entry that is not an
     * attendee, leaves the row as it was.
     */
    public void bind(int position) {
      if (items.size() <= position || items.size() == 0) {
        return;
      }

      ListItem item = items.get(position);
      if (!(item instanceof AttendeeItem)) {
        return;
      }

      AttendeeItem attendeeItem = (AttendeeItem) item;

      nameView.setText(attendeeItem.getName());

      if (attendeeItem.isGuest()) {
        itemView.setBackgroundResource(R.drawable.zm_list_selector_guest);
        roleView.setText(R.string.zm_lbl_role_guest_128136);
        roleView.setVisibility(View.VISIBLE);
      } else {
        itemView.setBackgroundResource(R.drawable.zm_list_selector_normal);
        roleView.setVisibility(View.GONE);
      }

      raiseHandView.setVisibility(attendeeItem.isRaisedHand() ? View.VISIBLE : View.GONE);
      raiseHandView.setImageDrawable(ZmEmojiReactionMgr.getInstance().getEmojiDrawableCtrl()
          .getRaiseHandVideoReactionDrawable(attendeeItem.getRaiseHandReaction()));
      CmmAttentionTrackMgr attentionTrackMgr = ConfController.getInstance()
          .getConfMgr()
          .getAttentionTrackAPI();
      // The attention icon appears only when the feature and the meeting's tracking are both on.
      // INVISIBLE for tracking-off attendees keeps its layout space, while GONE removes it.
      if (FeatureUtils.isAttentionTrackSupported() && attentionTrackMgr != null
          && attentionTrackMgr.isConfAttentionTrackEnabled()) {
        attentionView.setVisibility(
            attendeeItem.isAttentionTrackOff() ? View.INVISIBLE : View.VISIBLE);
      } else {
        attentionView.setVisibility(View.GONE);
      }

      // Entries with entity type 2 get no audio icon. All others get an icon and a spoken
      // description that match isAudioOn().
      if (attendeeItem.getEntityType() != 2L) {
        audioView.setVisibility(View.VISIBLE);
        Context context = VideoBoxApplication.getNonNullInstance();
        audioView.setContentDescription(
            context.getString(attendeeItem.isAudioOn() ? R.string.zm_description_plist_status_audio_on
                : R.string.zm_description_plist_status_audio_off));
        audioView.setImageResource(
            AudioIconHelper.getAudioIcon(1, itemView.isInEditMode(), attendeeItem.isAudioOn(),
                attendeeItem.getEntityType(), attendeeItem.getId()));

        // An AnimationDrawable does not animate until start() is called, so a chosen animated icon
        // is started here.
        Drawable drawable = audioView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
          ((AnimationDrawable) drawable).start();
        }
      } else {
        audioView.setVisibility(View.GONE);
      }

      // The listener captures this binding's item, so it is set again on every bind to follow
      // recycled rows.
      itemView.setOnClickListener(view -> {
        onItemClick(attendeeItem, view);
      });
    }

    /**
     * Ignores the click when ClickUtils.isFastClick(view) returns true, and otherwise tries to
     * open the action dialog.
     */
    private void onItemClick(AttendeeItem item, View view) {
      if (ClickUtils.isFastClick(view)) {
        return;
      }
      showActionDialog(item);
    }
  }

  @Override
  public void onPause() {

  }
}
