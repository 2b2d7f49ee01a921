/*
 * Holds two public integer constants that other code reads by name.
 */
package app.dimens;

public final class Dimens {
   public static final int default_background_stroke_width = 2131165319;
   public static final int default_stroke_width = 2131165325;
}
