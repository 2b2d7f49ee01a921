/*
 * Holds a final set of int constants inlined into readers at compile time, with no methods or
 * state beyond these fixed values.
 */
package app.community.layouts;

public final class StyleIds {
  public static final int Divider = 2131886387;

  public static final int CustomBottomSheetDialog = 2131886378;

  public static final int SCBSwitch = 2131886551;

  public static final int SCBSwitchOrderDetails = 2131886552;

  public static final int TabTextStyleMain = 2131886610;

  public static final int Theme_Community = 2131886771;

  public static final int Theme_Transparent = 2131886855;

  public static final int checkBoxStyle = 2131887823;

  public static final int tab_text = 2131887839;

  /**
   * CustomBottomSheet, CustomBottomSheetDialog and CustomShapeAppearanceBottomSheetDialog take the
   * consecutive values 2131886377, 2131886378 and 2131886379.
   */
  public static final int CustomBottomSheet = 2131886377;

  public static final int CustomShapeAppearanceBottomSheetDialog = 2131886379;
}
