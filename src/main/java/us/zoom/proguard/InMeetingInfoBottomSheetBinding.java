/*
 * Typed view binding for the in-meeting info bottom sheet layout. It inflates the layout, finds
 * each required child by id and exposes them as final fields. inflate builds the view tree and
 * passes it to bind, which looks up every child in a fixed sequence and creates the binding only
 * when all are found. If any lookup fails, bind throws NullPointerException naming the missing
 * resource. A layout change that drops one of these ids therefore fails at bind time, not on later
 * use.
 */
package us.zoom.proguard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import us.zoom.uicommon.widget.view.ZMCommonTextView;
import us.zoom.videomeetings.R;

public final class InMeetingInfoBottomSheetBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it must be a NestedScrollView because bind
   * casts to that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout e2eContainer;

  @NonNull
  public final ZMCommonTextView e2eVerifyBtn;

  @NonNull
  public final ZMCommonTextView encryptionExceptions;

  @NonNull
  public final ZMCommonTextView encryptionType;

  @NonNull
  public final LinearLayout eventPageContainer;

  @NonNull
  public final LinearLayout inviteLinkContainer;

  @NonNull
  public final ZMCommonTextView lowVersionClients;

  @NonNull
  public final LinearLayout meetingIdContainer;

  @NonNull
  public final LinearLayout participantIdContainer;

  @NonNull
  public final LinearLayout passwordContainer;

  @NonNull
  public final ZMCommonTextView txtDataCenter;

  @NonNull
  public final ZMCommonTextView txtEventPageContent;

  @NonNull
  public final ZMCommonTextView txtHostContent;

  @NonNull
  public final ZMCommonTextView txtHostTitle;

  @NonNull
  public final ZMCommonTextView txtInviteLinkContent;

  @NonNull
  public final ZMCommonTextView txtMeetingIdContent;

  @NonNull
  public final ZMCommonTextView txtMeetingIdTitle;

  @NonNull
  public final ZMCommonTextView txtMeetingTitle;

  @NonNull
  public final ZMCommonTextView txtParticipantIdContent;

  @NonNull
  public final ZMCommonTextView txtPasswordContent;

  @NonNull
  public final ZMCommonTextView txtSecuritySettingOverview;

  /**
   * Private, so instances come only from bind, which passes non-null views for every argument.
   */
  private InMeetingInfoBottomSheetBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout e2eContainer, @NonNull ZMCommonTextView e2eVerifyBtn,
      @NonNull ZMCommonTextView encryptionExceptions, @NonNull ZMCommonTextView encryptionType,
      @NonNull LinearLayout eventPageContainer, @NonNull LinearLayout inviteLinkContainer,
      @NonNull ZMCommonTextView lowVersionClients, @NonNull LinearLayout meetingIdContainer,
      @NonNull LinearLayout participantIdContainer, @NonNull LinearLayout passwordContainer,
      @NonNull ZMCommonTextView txtDataCenter, @NonNull ZMCommonTextView txtEventPageContent,
      @NonNull ZMCommonTextView txtHostContent, @NonNull ZMCommonTextView txtHostTitle,
      @NonNull ZMCommonTextView txtInviteLinkContent,
      @NonNull ZMCommonTextView txtMeetingIdContent, @NonNull ZMCommonTextView txtMeetingIdTitle,
      @NonNull ZMCommonTextView txtMeetingTitle, @NonNull ZMCommonTextView txtParticipantIdContent,
      @NonNull ZMCommonTextView txtPasswordContent,
      @NonNull ZMCommonTextView txtSecuritySettingOverview) {
    this.rootView = rootView;
    this.e2eContainer = e2eContainer;
    this.e2eVerifyBtn = e2eVerifyBtn;
    this.encryptionExceptions = encryptionExceptions;
    this.encryptionType = encryptionType;
    this.eventPageContainer = eventPageContainer;
    this.inviteLinkContainer = inviteLinkContainer;
    this.lowVersionClients = lowVersionClients;
    this.meetingIdContainer = meetingIdContainer;
    this.participantIdContainer = participantIdContainer;
    this.passwordContainer = passwordContainer;
    this.txtDataCenter = txtDataCenter;
    this.txtEventPageContent = txtEventPageContent;
    this.txtHostContent = txtHostContent;
    this.txtHostTitle = txtHostTitle;
    this.txtInviteLinkContent = txtInviteLinkContent;
    this.txtMeetingIdContent = txtMeetingIdContent;
    this.txtMeetingIdTitle = txtMeetingIdTitle;
    this.txtMeetingTitle = txtMeetingTitle;
    this.txtParticipantIdContent = txtParticipantIdContent;
    this.txtPasswordContent = txtPasswordContent;
    this.txtSecuritySettingOverview = txtSecuritySettingOverview;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InMeetingInfoBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InMeetingInfoBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout params, then adds the
    // view itself when asked. Passing attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.zm_in_meeting_info_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InMeetingInfoBottomSheetBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so on the first miss it still holds the id that was not
    // found. Each lookup searches the descendants of rootView.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below with a
    // single break.
    missingId: {
      id = R.id.e2eContainer;
      LinearLayout e2eContainer = ViewBindings.findChildViewById(rootView, id);
      // For example, if this view is absent, the block exits here with id equal to
      // R.id.e2eContainer, and the exception message names that resource.
      if (e2eContainer == null) {
        break missingId;
      }

      id = R.id.e2eVerifyBtn;
      ZMCommonTextView e2eVerifyBtn = ViewBindings.findChildViewById(rootView, id);
      if (e2eVerifyBtn == null) {
        break missingId;
      }

      id = R.id.encryptionExceptions;
      ZMCommonTextView encryptionExceptions = ViewBindings.findChildViewById(rootView, id);
      if (encryptionExceptions == null) {
        break missingId;
      }

      id = R.id.encryptionType;
      ZMCommonTextView encryptionType = ViewBindings.findChildViewById(rootView, id);
      if (encryptionType == null) {
        break missingId;
      }

      id = R.id.eventPageContainer;
      LinearLayout eventPageContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventPageContainer == null) {
        break missingId;
      }

      id = R.id.inviteLinkContainer;
      LinearLayout inviteLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (inviteLinkContainer == null) {
        break missingId;
      }

      id = R.id.lowVersionClients;
      ZMCommonTextView lowVersionClients = ViewBindings.findChildViewById(rootView, id);
      if (lowVersionClients == null) {
        break missingId;
      }

      id = R.id.meetingIdContainer;
      LinearLayout meetingIdContainer = ViewBindings.findChildViewById(rootView, id);
      if (meetingIdContainer == null) {
        break missingId;
      }

      id = R.id.participantIdContainer;
      LinearLayout participantIdContainer = ViewBindings.findChildViewById(rootView, id);
      if (participantIdContainer == null) {
        break missingId;
      }

      id = R.id.passwordContainer;
      LinearLayout passwordContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.txtDataCenter;
      ZMCommonTextView txtDataCenter = ViewBindings.findChildViewById(rootView, id);
      if (txtDataCenter == null) {
        break missingId;
      }

      id = R.id.txtEventPageContent;
      ZMCommonTextView txtEventPageContent = ViewBindings.findChildViewById(rootView, id);
      if (txtEventPageContent == null) {
        break missingId;
      }

      id = R.id.txtHostContent;
      ZMCommonTextView txtHostContent = ViewBindings.findChildViewById(rootView, id);
      if (txtHostContent == null) {
        break missingId;
      }

      id = R.id.txtHostTitle;
      ZMCommonTextView txtHostTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtHostTitle == null) {
        break missingId;
      }

      id = R.id.txtInviteLinkContent;
      ZMCommonTextView txtInviteLinkContent = ViewBindings.findChildViewById(rootView, id);
      if (txtInviteLinkContent == null) {
        break missingId;
      }

      id = R.id.txtMeetingIdContent;
      ZMCommonTextView txtMeetingIdContent = ViewBindings.findChildViewById(rootView, id);
      if (txtMeetingIdContent == null) {
        break missingId;
      }

      id = R.id.txtMeetingIdTitle;
      ZMCommonTextView txtMeetingIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMeetingIdTitle == null) {
        break missingId;
      }

      // The txtMeetingTitle field is looked up by the layout id txtMeetingTtitle, whose spelling
      // differs from the field name.
      id = R.id.txtMeetingTtitle;
      ZMCommonTextView txtMeetingTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMeetingTitle == null) {
        break missingId;
      }

      id = R.id.txtParticipantIdContent;
      ZMCommonTextView txtParticipantIdContent = ViewBindings.findChildViewById(rootView, id);
      if (txtParticipantIdContent == null) {
        break missingId;
      }

      id = R.id.txtPasswordContent;
      ZMCommonTextView txtPasswordContent = ViewBindings.findChildViewById(rootView, id);
      if (txtPasswordContent == null) {
        break missingId;
      }

      id = R.id.txtSecuritySettingOverview;
      ZMCommonTextView txtSecuritySettingOverview = ViewBindings.findChildViewById(rootView, id);
      if (txtSecuritySettingOverview == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast throws ClassCastException if the layout
      // root is not a NestedScrollView.
      return new InMeetingInfoBottomSheetBinding((NestedScrollView) rootView, e2eContainer,
          e2eVerifyBtn, encryptionExceptions, encryptionType, eventPageContainer, inviteLinkContainer,
          lowVersionClients, meetingIdContainer, participantIdContainer, passwordContainer,
          txtDataCenter, txtEventPageContent, txtHostContent, txtHostTitle, txtInviteLinkContent,
          txtMeetingIdContent, txtMeetingIdTitle, txtMeetingTitle, txtParticipantIdContent,
          txtPasswordContent, txtSecuritySettingOverview);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
