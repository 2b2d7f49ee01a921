/*
 * Two int compile-time constants, copied into reading classes, values ascending in declaration
 * order.
 */
package app.community.layouts;

public final class AttrIds {
  public static final int bottom_out_quick_ = 2130771985;

  public static final int nothing_ = 2130772007;
}
