/*
 * Maps drawable names to fixed int identifiers as compile-time constants, which javac copies into
 * any class that reads them, so a changed number reaches callers only after they are recompiled.
 * Values rise strictly from color_cursor at 2131230954 to shape_top_rounded at 2131232330, and
 * none repeats. The whole range lies above every ColorIds value and below every FontIds value.
 * There is no state and no method, only the static fields.
 */
package app.community.layouts;

/**
 * Final, so no subclass can add or hide entries; every member is static, so nothing depends on an
 * instance.
 */
public final class DrawableIds {
  public static final int color_cursor = 2131230954;

  public static final int default_avatar = 2131231006;

  public static final int howler_og = 2131231437;

  public static final int ic_add = 2131231451;

  public static final int ic_add_smiley = 2131231454;

  public static final int ic_add_smiley_small = 2131231455;

  public static final int ic_added_new_com = 2131231456;

  public static final int ic_arrow_down = 2131231518;

  public static final int ic_arrow_next = 2131231528;

  public static final int ic_arrow_right = 2131231529;

  public static final int ic_arrow_right_wtail = 2131231532;

  public static final int ic_arrow_up = 2131231533;

  public static final int ic_assistant = 2131231542;

  public static final int ic_atherate_ = 2131231543;

  public static final int ic_attach = 2131231544;

  public static final int ic_attachment_ = 2131231545;

  public static final int ic_attachments_small = 2131231546;

  public static final int ic_audience = 2131231548;

  public static final int ic_audio = 2131231549;

  public static final int ic_audio_wave = 2131231562;

  public static final int ic_audio_wave_small = 2131231563;

  public static final int ic_author = 2131231564;

  public static final int ic_back_arrow = 2131231566;

  public static final int ic_back_channel = 2131231568;

  public static final int ic_back_full = 2131231569;

  public static final int ic_back_new = 2131231570;

  public static final int ic_back_without_tail = 2131231572;

  public static final int ic_baseline_check_24 = 2131231575;

  public static final int ic_bg_more_share = 2131231577;

  public static final int ic_block_new = 2131231578;

  public static final int ic_block_user_new = 2131231580;

  public static final int ic_calendar_add = 2131231602;

  public static final int ic_calendar_icon = 2131231603;

  public static final int ic_calendar_module = 2131231604;

  public static final int ic_calender_nav = 2131231605;

  /**
   * The ic_channel_ entries from ic_channel_audio (2131231619) to ic_channel_ziprar (2131231633)
   * form an unbroken run of fifteen values in alphabetical order.
   */
  public static final int ic_channel_audio = 2131231619;

  public static final int ic_channel_camera = 2131231620;

  public static final int ic_channel_document = 2131231621;

  public static final int ic_channel_drawer = 2131231622;

  public static final int ic_channel_file = 2131231623;

  public static final int ic_channel_image = 2131231624;

  public static final int ic_channel_library = 2131231625;

  public static final int ic_channel_pdf = 2131231626;

  public static final int ic_channel_pgn = 2131231627;

  public static final int ic_channel_ppt = 2131231628;

  public static final int ic_channel_selected = 2131231629;

  public static final int ic_channel_unknown = 2131231630;

  public static final int ic_channel_unselected = 2131231631;

  public static final int ic_channel_video = 2131231632;

  public static final int ic_channel_ziprar = 2131231633;

  public static final int ic_channels_icon = 2131231634;

  public static final int ic_chat_ = 2131231636;

  public static final int ic_chat_big = 2131231637;

  public static final int ic_chat_blue = 2131231638;

  public static final int ic_chat_bubble = 2131231639;

  public static final int ic_chat_bubble_green = 2131231640;

  /**
   * ic_close_comm, ic_close_community and ic_close_new are consecutive (2131231661 to 2131231663),
   * while ic_close_small skips ahead to 2131231666.
   */
  public static final int ic_close_comm = 2131231661;

  public static final int ic_close_community = 2131231662;

  public static final int ic_close_new = 2131231663;

  public static final int ic_close_small = 2131231666;

  public static final int ic_community_arrow = 2131231680;

  public static final int ic_conversation = 2131231686;

  public static final int ic_copy__ = 2131231688;

  public static final int ic_copy_link_to_message = 2131231689;

  public static final int ic_crown = 2131231697;

  public static final int ic_dollar_bg = 2131231719;

  public static final int ic_empty_channel = 2131231751;

  public static final int ic_end_audio_room = 2131231764;

  public static final int ic_exit = 2131231765;

  public static final int ic_exit_red = 2131231766;

  public static final int ic_hamburger = 2131231797;

  public static final int ic_headfone_big = 2131231798;

  public static final int ic_headfone_medium = 2131231799;

  public static final int ic_headfone_small = 2131231800;

  public static final int ic_heart_channel = 2131231803;

  public static final int ic_here_channel = 2131231806;

  public static final int ic_info_channel = 2131231817;

  public static final int ic_launcher_background = 2131231831;

  public static final int ic_launcher_foreground = 2131231832;

  public static final int ic_mic_big = 2131231882;

  public static final int ic_mic_small = 2131231883;

  public static final int ic_mic_solid = 2131231884;

  public static final int ic_mic_solid_action_button = 2131231885;

  public static final int ic_mute = 2131231905;

  /**
   * ic_n_arrow_left through ic_n_unselected run from 2131231911 to 2131231932 with one hole:
   * ic_n_audio is 2131231914 and ic_n_camera is 2131231916, so 2131231915 belongs to no constant
   * here.
   */
  public static final int ic_n_arrow_left = 2131231911;

  public static final int ic_n_arrow_right = 2131231912;

  public static final int ic_n_attach = 2131231913;

  public static final int ic_n_audio = 2131231914;

  public static final int ic_n_camera = 2131231916;

  public static final int ic_n_copy = 2131231917;

  public static final int ic_n_files = 2131231918;

  public static final int ic_n_gallery = 2131231919;

  public static final int ic_n_lock = 2131231920;

  /**
   * ic_n_pause and ic_n_pause_big differ by one, as do ic_n_play and ic_n_play_big, while ic_pause
   * (2131231971) and ic_play (2131232003) are separate constants well away from that run.
   */
  public static final int ic_n_pause = 2131231921;

  public static final int ic_n_pause_big = 2131231922;

  public static final int ic_n_play = 2131231923;

  public static final int ic_n_play_big = 2131231924;

  public static final int ic_n_reaction = 2131231925;

  public static final int ic_n_reply = 2131231926;

  public static final int ic_n_report_member = 2131231927;

  public static final int ic_n_report_message = 2131231928;

  public static final int ic_n_selected = 2131231929;

  public static final int ic_n_send = 2131231930;

  public static final int ic_n_tick = 2131231931;

  public static final int ic_n_unselected = 2131231932;

  /**
   * ic_nothing and AttrIds.nothing_ share a word but hold different values, 2131231954 and
   * 2130772007.
   */
  public static final int ic_nothing = 2131231954;

  public static final int ic_notif_ = 2131231955;

  public static final int ic_notification_ = 2131231957;

  public static final int ic_notification_bell = 2131231958;

  public static final int ic_pause = 2131231971;

  public static final int ic_play = 2131232003;

  public static final int ic_record = 2131232036;

  /**
   * ic_reply (2131232046) and ic_reply_ (2131232047) differ only by a trailing underscore yet are
   * separate constants, so using one in place of the other selects a different entry without any
   * compile error.
   */
  public static final int ic_reply = 2131232046;

  public static final int ic_reply_ = 2131232047;

  public static final int ic_report_new = 2131232049;

  public static final int ic_report_user_new = 2131232050;

  public static final int ic_search = 2131232069;

  public static final int ic_send_new = 2131232079;

  public static final int ic_small_semi = 2131232097;

  public static final int ic_three_dots = 2131232110;

  public static final int ic_unblock_eye = 2131232125;

  public static final int ic_unblock_new = 2131232126;

  public static final int ic_unmute = 2131232128;

  public static final int ic_users_big = 2131232133;

  public static final int new_ic = 2131232242;

  public static final int progress_drawable = 2131232268;

  public static final int rocketicon = 2131232304;

  public static final int sb_progress_drawable = 2131232315;

  /**
   * The shape_ entries run from 2131232322 to 2131232330 with 2131232323 and 2131232326 left out,
   * so shape_rounded_community at 2131232325 is followed by shape_rounded_progress at 2131232327.
   */
  public static final int shape_circle = 2131232322;

  public static final int shape_rounded = 2131232324;

  public static final int shape_rounded_community = 2131232325;

  public static final int shape_rounded_progress = 2131232327;

  public static final int shape_rounded_small = 2131232328;

  public static final int shape_rounded_smiley = 2131232329;

  public static final int shape_top_rounded = 2131232330;
}
