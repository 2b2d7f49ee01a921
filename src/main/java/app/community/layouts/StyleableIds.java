/*
 * Holds two int arrays plus int constants whose values are positions within them.
 */
package app.community.layouts;

public final class StyleableIds {
  public static final int[] FlowLayout = { 16842927, 2130969343, 2130969454 };

  /**
   * FlowLayout_Layout has one entry, so 0 is the only index that reads it without an
   * ArrayIndexOutOfBoundsException.
   */
  public static final int FlowLayout_Layout_android_layout_gravity = 0;

  public static final int[] FlowLayout_Layout = { 16842931 };

  /**
   * FlowLayout has three entries, so its valid indices are exactly 0, 1 and 2, the values held by
   * the three constants here; an index of 3 would throw.
   */
  public static final int FlowLayout_android_gravity = 0;

  public static final int FlowLayout_itemSpacing = 1;

  public static final int FlowLayout_lineSpacing = 2;
}
