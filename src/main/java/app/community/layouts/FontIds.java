/*
 * Nine font identifiers as inlined int constants, consecutive from 2131296256 to 2131296264 and
 * declared alphabetically, so the number order does not follow the weight suffix.
 */
package app.community.layouts;

public final class FontIds {
  public static final int inter_black_900 = 2131296256;

  public static final int inter_bold_700 = 2131296257;

  public static final int inter_extrabold_800 = 2131296258;

  public static final int inter_extralight_200 = 2131296259;

  public static final int inter_light_300 = 2131296260;

  public static final int inter_medium_500 = 2131296261;

  public static final int inter_regular_400 = 2131296262;

  public static final int inter_semibold_600 = 2131296263;

  public static final int inter_thin_100 = 2131296264;
}
