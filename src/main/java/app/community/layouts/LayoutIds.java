/*
 * Maps names to fixed int values and holds no behaviour: the class is final and has only public
 * static final int fields, each a compile-time constant that javac copies into every class reading
 * it. A changed value therefore reaches other classes only after they are recompiled, and because
 * these are constant expressions they can serve as switch case labels.
 */
package app.community.layouts;

/**
 * All values here are distinct, so any of these names can appear together as case labels in one
 * switch, where a repeated value would fail to compile.
 */
public final class LayoutIds {
  /**
   * Values rise strictly from here down to layout_toolbar (2131558441 up to 2131558819); keep that
   * order when inserting a constant into this run.
   */
  public static final int activity_audio_rooms = 2131558441;

  public static final int activity_channel_details = 2131558448;

  public static final int activity_images = 2131558477;

  public static final int activity_message = 2131558490;

  public static final int activity_resource_web_view = 2131558515;

  public static final int activity_video = 2131558543;

  public static final int dialog_all_reactions = 2131558626;

  public static final int dialog_channel_member = 2131558627;

  public static final int dialog_choose_attachment = 2131558628;

  public static final int dialog_message_suggestions = 2131558633;

  public static final int dialog_play_audio = 2131558634;

  public static final int fragment_block_user_bottom_sheet = 2131558683;

  public static final int fragment_channels_list = 2131558685;

  public static final int fragment_channels_onboarding = 2131558686;

  public static final int fragment_community_drawer = 2131558688;

  public static final int fragment_members = 2131558709;

  public static final int fragment_mentions = 2131558710;

  public static final int fragment_message = 2131558711;

  public static final int fragment_message_actions = 2131558712;

  public static final int fragment_recent_files = 2131558721;

  public static final int fragment_report_and_block = 2131558723;

  public static final int item_attachment = 2131558757;

  public static final int item_audio_room_user = 2131558758;

  public static final int item_channel = 2131558762;

  public static final int item_channel_entity = 2131558763;

  public static final int item_channel_member = 2131558764;

  public static final int item_channels_onboarding_main = 2131558765;

  public static final int item_channels_onboarding_message = 2131558766;

  public static final int item_files = 2131558778;

  public static final int item_image = 2131558779;

  public static final int item_image_attachment_small = 2131558780;

  public static final int item_loader = 2131558782;

  public static final int item_mentions = 2131558785;

  public static final int item_message = 2131558786;

  public static final int item_message_file = 2131558787;

  public static final int item_message_suggestions = 2131558788;

  public static final int item_multi_channel = 2131558789;

  public static final int item_reaction_member = 2131558791;

  public static final int item_reactions_flow = 2131558792;

  public static final int item_recent_files = 2131558793;

  public static final int item_recent_media = 2131558794;

  public static final int item_recent_reactions = 2131558795;

  public static final int item_reply_small = 2131558796;

  public static final int item_report_and_block = 2131558797;

  public static final int layout_progress_light = 2131558813;

  public static final int layout_toolbar = 2131558819;

  /**
   * The last three entries fall outside the ascending run: diamond_view (2131558639) lies by value
   * between dialog_play_audio (2131558634) and fragment_block_user_bottom_sheet (2131558683), and
   * layout_shimmer (2131558816) lies below layout_toolbar (2131558819), so listing order is not
   * numeric order here.
   */
  public static final int diamond_view = 2131558639;

  public static final int layout_shimmer = 2131558816;

  public static final int shimmer_placeholder = 2131558967;
}
