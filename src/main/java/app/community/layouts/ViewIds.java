/*
 * Assigns fixed int values to names and nothing more: the final class holds only public static
 * final int fields, which are compile-time constants that javac copies into each class reading
 * them. Callers therefore keep the old number until they are recompiled after a change here.
 * Because the values are constant expressions they may also appear as switch case labels.
 */
package app.community.layouts;

/**
 * Values rise strictly from the first entry to the last (2131361939 up to 2131368214), so every
 * value is distinct and the listing is also numeric order; a new constant should go where its
 * value falls to keep both true.
 */
public final class ViewIds {
  /**
   * add_audio holds the smallest value here, 2131361939, so a new constant with a lower value
   * would go above this line.
   */
  public static final int add_audio = 2131361939;

  public static final int add_video = 2131361954;

  public static final int audio_linear_progress_bar = 2131362128;

  public static final int audio_seekbar = 2131362129;

  public static final int black_view = 2131362184;

  public static final int btn_submit = 2131362656;

  public static final int btn_upload = 2131362660;

  public static final int card_add = 2131362712;

  public static final int card_audio = 2131362714;

  public static final int card_channel_here = 2131362715;

  public static final int card_edt = 2131362718;

  public static final int card_image = 2131362719;

  public static final int card_image_attachments = 2131362720;

  public static final int card_join_now = 2131362721;

  public static final int card_link = 2131362722;

  public static final int card_member_1 = 2131362723;

  public static final int card_member_2 = 2131362724;

  public static final int card_members = 2131362725;

  public static final int card_mic = 2131362726;

  public static final int card_more_suggestions = 2131362728;

  public static final int card_other_attachments = 2131362729;

  public static final int card_reaction = 2131362731;

  public static final int card_user = 2131362732;

  public static final int card_user_pic = 2131362733;

  public static final int card_video = 2131362734;

  /**
   * cbReportBlock (2131362755) follows card_video (2131362734) by value and precedes divider
   * (2131363278), so its place after the card_ run keeps ascending order even though its name
   * breaks the naming pattern around it.
   */
  public static final int cbReportBlock = 2131362755;

  public static final int divider = 2131363278;

  /**
   * dp_progress1 through dp_progress4 and dp_title take the consecutive values 2131363317 to
   * 2131363321, so dp_progress1 + 3 equals dp_progress4; that holds only while no constant is
   * given a value inside this range.
   */
  public static final int dp_progress1 = 2131363317;

  public static final int dp_progress2 = 2131363318;

  public static final int dp_progress3 = 2131363319;

  public static final int dp_progress4 = 2131363320;

  public static final int dp_title = 2131363321;

  public static final int drawer_layout = 2131363330;

  public static final int edt_chat = 2131363445;

  public static final int emoji_text = 2131363485;

  public static final int flow_files = 2131363678;

  public static final int flow_reactions = 2131363679;

  public static final int frame_channels_onboarding = 2131363710;

  public static final int frame_container = 2131363711;

  public static final int frame_drawer = 2131363712;

  public static final int frame_image = 2131363713;

  public static final int frame_mentions = 2131363715;

  public static final int frame_parent_message = 2131363717;

  public static final int frame_unread = 2131363719;

  public static final int headphone_anim = 2131363836;

  public static final int ib_add_reaction = 2131363867;

  public static final int ib_attach = 2131363869;

  public static final int ib_audio_room = 2131363870;

  public static final int ib_back = 2131363871;

  public static final int ib_chat = 2131363873;

  public static final int ib_close = 2131363875;

  public static final int ib_close_drawer = 2131363876;

  public static final int ib_end_room = 2131363880;

  public static final int ib_exit = 2131363881;

  public static final int ib_info = 2131363883;

  public static final int ib_menu = 2131363886;

  public static final int ib_mic = 2131363887;

  public static final int ib_next = 2131363888;

  public static final int ib_play_pause = 2131363891;

  public static final int ib_prev = 2131363892;

  public static final int ib_record = 2131363893;

  public static final int ib_search = 2131363894;

  public static final int ib_send = 2131363895;

  public static final int ic_icon_top = 2131363909;

  public static final int ic_unread = 2131363913;

  public static final int iv_arrow = 2131364402;

  public static final int iv_chat_image = 2131364405;

  public static final int iv_file_icon = 2131364419;

  public static final int iv_icon = 2131364420;

  public static final int iv_image = 2131364421;

  public static final int iv_link_cover = 2131364426;

  /**
   * iv_member_1 and iv_member_2 differ by one (2131364428, 2131364429), as do card_member_1 and
   * card_member_2 and txt_initials_member_1 and txt_initials_member_2; each pair is distinct, so
   * the _1 and _2 names are not interchangeable.
   */
  public static final int iv_member_1 = 2131364428;

  public static final int iv_member_2 = 2131364429;

  public static final int iv_mic = 2131364430;

  public static final int iv_select_unselect = 2131364440;

  public static final int iv_site_icon = 2131364441;

  public static final int iv_thumbnail = 2131364444;

  public static final int iv_user = 2131364448;

  public static final int linear_progress_bar = 2131364608;

  /**
   * llRoot (2131364683) and ll_root (2131364749) are separate values despite their similar names;
   * using one in place of the other passes a different number.
   */
  public static final int llRoot = 2131364683;

  public static final int ll_add_file = 2131364701;

  public static final int ll_bottom = 2131364707;

  public static final int ll_choose_from_lib = 2131364712;

  public static final int ll_empty_state = 2131364717;

  public static final int ll_header = 2131364719;

  public static final int ll_main = 2131364727;

  public static final int ll_message = 2131364730;

  public static final int ll_parent_message = 2131364739;

  public static final int ll_reply_in_thread = 2131364748;

  public static final int ll_root = 2131364749;

  public static final int ll_send = 2131364750;

  public static final int ll_send_inner = 2131364751;

  public static final int ll_send_message = 2131364752;

  public static final int ll_take_photo = 2131364762;

  public static final int ll_top = 2131364764;

  public static final int ll_user = 2131364766;

  public static final int ll_welcome = 2131364769;

  public static final int ll_welcome_message = 2131364770;

  public static final int lottie_recording = 2131364792;

  public static final int mic_anim = 2131364914;

  public static final int nav_view = 2131365015;

  /**
   * progress (2131366000) and progress_bar (2131366016) likewise differ, as do linear_progress_bar
   * and audio_linear_progress_bar above.
   */
  public static final int progress = 2131366000;

  public static final int progress_bar = 2131366016;

  public static final int reload_progress_layout = 2131366179;

  public static final int rl_audio_recording = 2131366239;

  public static final int rl_channel = 2131366241;

  public static final int rl_inner = 2131366246;

  public static final int rl_main = 2131366248;

  public static final int rl_message = 2131366249;

  public static final int rl_no_permission = 2131366250;

  public static final int rl_top = 2131366253;

  public static final int root_layout = 2131366267;

  /**
   * From rv_attachments (2131366288) to rv_stage (2131366313) the rv_ constants all lie within 25
   * of one another yet stay distinct, so any of them can be case labels together in one switch.
   */
  public static final int rv_attachments = 2131366288;

  public static final int rv_audience = 2131366289;

  public static final int rv_channels = 2131366291;

  public static final int rv_entities = 2131366294;

  public static final int rv_files = 2131366296;

  public static final int rv_image_attachments = 2131366297;

  public static final int rv_members = 2131366298;

  public static final int rv_message_suggestions = 2131366299;

  public static final int rv_messages = 2131366300;

  public static final int rv_onboarding = 2131366301;

  public static final int rv_recent_files = 2131366306;

  public static final int rv_recent_media = 2131366307;

  public static final int rv_recent_reacitons = 2131366308;

  public static final int rv_replies = 2131366309;

  public static final int rv_replies_small = 2131366310;

  public static final int rv_report_block = 2131366311;

  public static final int rv_stage = 2131366313;

  public static final int scroll_message_suggestions = 2131366355;

  public static final int scroll_replies = 2131366356;

  public static final int shimmer_layout = 2131366485;

  public static final int shimmer_view_container = 2131366487;

  public static final int switch_notifications = 2131366739;

  public static final int tab_layout = 2131366756;

  public static final int tool_bar = 2131366926;

  /**
   * tv_welcome_message_1 to tv_welcome_message_3 and tv_welcome_title hold the consecutive values
   * 2131367189 to 2131367192, so tv_welcome_message_1 + 3 equals tv_welcome_title.
   */
  public static final int tv_welcome_message_1 = 2131367189;

  public static final int tv_welcome_message_2 = 2131367190;

  public static final int tv_welcome_message_3 = 2131367191;

  public static final int tv_welcome_title = 2131367192;

  /**
   * The txt_ constants begin at txt_action (2131367803), well above tv_welcome_title (2131367192),
   * and run in ascending value through txt_video_duration (2131368002); a new txt_ name must still
   * be placed by its value.
   */
  public static final int txt_action = 2131367803;

  public static final int txt_audience = 2131367814;

  public static final int txt_audio_duration = 2131367815;

  public static final int txt_block_user = 2131367820;

  public static final int txt_channel = 2131367833;

  public static final int txt_channel_description = 2131367834;

  public static final int txt_channel_emoji = 2131367835;

  public static final int txt_channel_title = 2131367836;

  public static final int txt_copy_link_to_msg = 2131367847;

  public static final int txt_copy_text = 2131367848;

  public static final int txt_count = 2131367849;

  public static final int txt_course_name = 2131367855;

  public static final int txt_created_at = 2131367859;

  public static final int txt_description = 2131367869;

  /**
   * txt_disable_replies, txt_disable_replies2, txt_disable_replies_dot and txt_disabled_label take
   * the consecutive values 2131367870 to 2131367873, each distinct from the others despite the
   * shared stem.
   */
  public static final int txt_disable_replies = 2131367870;

  public static final int txt_disable_replies2 = 2131367871;

  public static final int txt_disable_replies_dot = 2131367872;

  public static final int txt_disabled_label = 2131367873;

  public static final int txt_duration = 2131367875;

  public static final int txt_emoji = 2131367878;

  public static final int txt_entity = 2131367879;

  public static final int txt_file_name = 2131367883;

  public static final int txt_file_size = 2131367884;

  public static final int txt_initials = 2131367893;

  public static final int txt_initials_member_1 = 2131367894;

  public static final int txt_initials_member_2 = 2131367895;

  public static final int txt_member_count = 2131367919;

  public static final int txt_message = 2131367922;

  public static final int txt_message_suggestion = 2131367923;

  public static final int txt_more = 2131367932;

  public static final int txt_muted = 2131367934;

  public static final int txt_name = 2131367937;

  public static final int txt_no_reply_permission = 2131367939;

  public static final int txt_participant_count = 2131367946;

  public static final int txt_reaction = 2131367955;

  public static final int txt_reactions_count = 2131367956;

  public static final int txt_recent_title = 2131367958;

  public static final int txt_replies = 2131367961;

  public static final int txt_replies_count = 2131367962;

  public static final int txt_reply_in_thread = 2131367963;

  public static final int txt_report_message = 2131367964;

  public static final int txt_report_user = 2131367965;

  public static final int txt_see_reactions = 2131367966;

  public static final int txt_site_description = 2131367971;

  public static final int txt_site_name = 2131367972;

  public static final int txt_site_title = 2131367973;

  public static final int txt_stage = 2131367976;

  public static final int txt_sub_text = 2131367977;

  public static final int txt_sub_title = 2131367978;

  public static final int txt_time = 2131367985;

  public static final int txt_title = 2131367987;

  public static final int txt_title_parent_message = 2131367990;

  public static final int txt_title_pip = 2131367992;

  public static final int txt_unblock = 2131367998;

  public static final int txt_unread_count = 2131367999;

  public static final int txt_video_duration = 2131368002;

  /**
   * videoView and viewPagerMain use camel case unlike most names here, but their values 2131368102
   * and 2131368140 still follow the ascending order.
   */
  public static final int videoView = 2131368102;

  public static final int viewPagerMain = 2131368140;

  /**
   * view_black (2131368151) and black_view (2131362184) are different values despite their
   * mirrored names.
   */
  public static final int view_black = 2131368151;

  public static final int view_pager = 2131368161;

  /**
   * webview holds the largest value here, 2131368214, which is 16115433 below Integer.MAX_VALUE
   * (2147483647), so every value stays a positive int.
   */
  public static final int webview = 2131368214;
}
