/*
 * Maps color names to fixed int identifiers, each a public static final int with a constant
 * initializer, so javac copies the value into every class that reads it and a changed number
 * reaches callers only after they are recompiled. Values rise strictly in declaration order and
 * none repeats. Every value lies above the largest AttrIds value and below the smallest
 * DrawableIds value, so a number from this class never equals one from those. The class keeps no
 * state and has no methods.
 */
package app.community.layouts;

/**
 * Final, so it cannot be extended; it still gets Java's implicit public constructor, though an
 * instance adds nothing because every member is static.
 */
public final class ColorIds {
  /**
   * Order is kept across gaps: audio_rooms_bg is 2131099684 and black is 2131099691, so
   * neighbouring declarations need not differ by one and no value can be worked out from the one
   * before it.
   */
  public static final int audio_rooms_bg = 2131099684;

  public static final int black = 2131099691;

  public static final int black_text = 2131099695;

  public static final int black_transparent = 2131099696;

  public static final int blue_200 = 2131099698;

  public static final int blue_600 = 2131099699;

  public static final int colorDisabled = 2131099725;

  /**
   * The colorError series runs 0, 10, 100, 20 through 99 in declaration order with values one
   * apart: colorError10 is 2131099727, colorError100 is 2131099728 and colorError20 is 2131099729.
   * The number follows the text order of the suffix, not its size, so colorError100 is smaller
   * than colorError90 (2131099735).
   */
  public static final int colorError0 = 2131099726;

  public static final int colorError10 = 2131099727;

  public static final int colorError100 = 2131099728;

  public static final int colorError20 = 2131099729;

  public static final int colorError30 = 2131099730;

  public static final int colorError40 = 2131099731;

  public static final int colorError50 = 2131099732;

  public static final int colorError60 = 2131099733;

  public static final int colorError70 = 2131099734;

  public static final int colorError80 = 2131099735;

  public static final int colorError90 = 2131099736;

  public static final int colorError95 = 2131099737;

  public static final int colorError99 = 2131099738;

  /**
   * colorNeutral and colorNeutralVariant repeat the same thirteen suffixes, and colorNeutral99
   * (2131099754) is followed directly by colorNeutralVariant0 (2131099755), so the two series form
   * one unbroken run of 26 values.
   */
  public static final int colorNeutral0 = 2131099742;

  public static final int colorNeutral10 = 2131099743;

  public static final int colorNeutral100 = 2131099744;

  public static final int colorNeutral20 = 2131099745;

  public static final int colorNeutral30 = 2131099746;

  public static final int colorNeutral40 = 2131099747;

  public static final int colorNeutral50 = 2131099748;

  public static final int colorNeutral60 = 2131099749;

  public static final int colorNeutral70 = 2131099750;

  public static final int colorNeutral80 = 2131099751;

  public static final int colorNeutral90 = 2131099752;

  public static final int colorNeutral95 = 2131099753;

  public static final int colorNeutral99 = 2131099754;

  public static final int colorNeutralVariant0 = 2131099755;

  public static final int colorNeutralVariant10 = 2131099756;

  public static final int colorNeutralVariant100 = 2131099757;

  public static final int colorNeutralVariant20 = 2131099758;

  public static final int colorNeutralVariant30 = 2131099759;

  public static final int colorNeutralVariant40 = 2131099760;

  public static final int colorNeutralVariant50 = 2131099761;

  public static final int colorNeutralVariant60 = 2131099762;

  public static final int colorNeutralVariant70 = 2131099763;

  public static final int colorNeutralVariant80 = 2131099764;

  public static final int colorNeutralVariant90 = 2131099765;

  public static final int colorNeutralVariant95 = 2131099766;

  public static final int colorNeutralVariant99 = 2131099767;

  /**
   * colorPrimary (2131099768) sits just before colorPrimary0 (2131099769), but colorPrimaryDark
   * and colorPrimaryLight are 2131099783 and 2131099785, so 2131099782 and 2131099784 belong to no
   * constant in this class.
   */
  public static final int colorPrimary = 2131099768;

  public static final int colorPrimary0 = 2131099769;

  public static final int colorPrimary10 = 2131099770;

  public static final int colorPrimary100 = 2131099771;

  public static final int colorPrimary20 = 2131099772;

  public static final int colorPrimary30 = 2131099773;

  public static final int colorPrimary40 = 2131099774;

  public static final int colorPrimary50 = 2131099775;

  public static final int colorPrimary60 = 2131099776;

  public static final int colorPrimary70 = 2131099777;

  public static final int colorPrimary80 = 2131099778;

  public static final int colorPrimary90 = 2131099779;

  public static final int colorPrimary95 = 2131099780;

  public static final int colorPrimary99 = 2131099781;

  public static final int colorPrimaryDark = 2131099783;

  public static final int colorPrimaryLight = 2131099785;

  public static final int colorSecondary0 = 2131099789;

  public static final int colorSecondary10 = 2131099790;

  public static final int colorSecondary100 = 2131099791;

  public static final int colorSecondary20 = 2131099792;

  public static final int colorSecondary30 = 2131099793;

  public static final int colorSecondary40 = 2131099794;

  public static final int colorSecondary50 = 2131099795;

  public static final int colorSecondary60 = 2131099796;

  public static final int colorSecondary70 = 2131099797;

  public static final int colorSecondary80 = 2131099798;

  public static final int colorSecondary90 = 2131099799;

  public static final int colorSecondary95 = 2131099800;

  public static final int colorSecondary99 = 2131099801;

  /**
   * colorSecondry, colorSecondryDark and colorSecondryLight are constants separate from the
   * colorSecondary series; colorSecondry is 2131099802, one above colorSecondary99, so the two
   * spellings never share a value.
   */
  public static final int colorSecondry = 2131099802;

  public static final int colorSecondryDark = 2131099803;

  public static final int colorSecondryLight = 2131099804;

  public static final int colorTertiary0 = 2131099805;

  public static final int colorTertiary10 = 2131099806;

  public static final int colorTertiary100 = 2131099807;

  public static final int colorTertiary20 = 2131099808;

  public static final int colorTertiary30 = 2131099809;

  public static final int colorTertiary40 = 2131099810;

  public static final int colorTertiary50 = 2131099811;

  public static final int colorTertiary60 = 2131099812;

  public static final int colorTertiary70 = 2131099813;

  public static final int colorTertiary80 = 2131099814;

  public static final int colorTertiary90 = 2131099815;

  public static final int colorTertiary95 = 2131099816;

  public static final int colorTertiary99 = 2131099817;

  public static final int dash_teal_700 = 2131099855;

  /**
   * The default_profile_bg and default_profile_text constants share the suffixes 1 to 7, and in
   * these values each text entry is its bg entry plus 7 (bg_1 2131099858, text_1 2131099865);
   * nothing in the class keeps that offset if an entry is added.
   */
  public static final int default_profile_bg_1 = 2131099858;

  public static final int default_profile_bg_2 = 2131099859;

  public static final int default_profile_bg_3 = 2131099860;

  public static final int default_profile_bg_4 = 2131099861;

  public static final int default_profile_bg_5 = 2131099862;

  public static final int default_profile_bg_6 = 2131099863;

  public static final int default_profile_bg_7 = 2131099864;

  public static final int default_profile_text_1 = 2131099865;

  public static final int default_profile_text_2 = 2131099866;

  public static final int default_profile_text_3 = 2131099867;

  public static final int default_profile_text_4 = 2131099868;

  public static final int default_profile_text_5 = 2131099869;

  public static final int default_profile_text_6 = 2131099870;

  public static final int default_profile_text_7 = 2131099871;

  public static final int instructor_bg = 2131099950;

  public static final int instructor_text = 2131099951;

  public static final int progress_background = 2131100456;

  public static final int red = 2131100462;

  public static final int shimmer_bg = 2131100483;

  public static final int slate_01 = 2131100484;

  public static final int slate_02 = 2131100485;

  public static final int slate_03 = 2131100486;

  public static final int slate_04 = 2131100487;

  public static final int slate_05 = 2131100488;

  public static final int teal_200 = 2131100509;

  public static final int teal_700 = 2131100510;

  public static final int user_bg = 2131100526;

  public static final int user_text = 2131100527;

  /**
   * white, 2131100544, is the largest value here and still below DrawableIds.color_cursor at
   * 2131230954.
   */
  public static final int white = 2131100544;
}
