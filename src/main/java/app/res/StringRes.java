/*
 * Holds int constants named after strings, following the same pattern as DrawableRes: public
 * static final compile-time constants that are inlined into callers, with names in ascending
 * string order and values ascending alongside them.
 */
package app.res;

public final class StringRes {
    /**
     * These 27 constants are consecutive, from 2131820557 through 2131820583.
     */
    public static final int abc_action_bar_home_description = 2131820557;
    public static final int abc_action_bar_up_description = 2131820558;
    public static final int abc_action_menu_overflow_description = 2131820559;
    public static final int abc_action_mode_done = 2131820560;
    public static final int abc_activity_chooser_view_see_all = 2131820561;
    public static final int abc_activitychooserview_choose_application = 2131820562;
    public static final int abc_capital_off = 2131820563;
    public static final int abc_capital_on = 2131820564;
    public static final int abc_menu_alt_shortcut_label = 2131820565;
    public static final int abc_menu_ctrl_shortcut_label = 2131820566;
    public static final int abc_menu_delete_shortcut_label = 2131820567;
    public static final int abc_menu_enter_shortcut_label = 2131820568;
    public static final int abc_menu_function_shortcut_label = 2131820569;
    public static final int abc_menu_meta_shortcut_label = 2131820570;
    public static final int abc_menu_shift_shortcut_label = 2131820571;
    public static final int abc_menu_space_shortcut_label = 2131820572;
    public static final int abc_menu_sym_shortcut_label = 2131820573;
    public static final int abc_prepend_shortcut_label = 2131820574;
    public static final int abc_search_hint = 2131820575;
    public static final int abc_searchview_description_clear = 2131820576;
    public static final int abc_searchview_description_query = 2131820577;
    public static final int abc_searchview_description_search = 2131820578;
    public static final int abc_searchview_description_submit = 2131820579;
    public static final int abc_searchview_description_voice = 2131820580;
    public static final int abc_shareactionprovider_share_with = 2131820581;
    public static final int abc_shareactionprovider_share_with_application = 2131820582;
    public static final int abc_toolbar_collapse_description = 2131820583;
    /**
     * The value jumps here; define_emoji (2131821626) is not adjacent to the constants on either
     * side.
     */
    public static final int define_emoji = 2131821626;
    /**
     * These share simple names with some DrawableRes fields but hold different values. For
     * example, emoji_backspace is 2131821693 here and 2131231024 there, so passing one class's
     * constant where the other's is meant compiles without error but yields the wrong identifier.
     */
    public static final int emoji_backspace = 2131821693;
    /**
     * This entry is named emoji_category_recent, unlike emoji_recent in DrawableRes, and it sorts
     * between backspace and the category names.
     */
    public static final int emoji_category_recent = 2131821694;
    public static final int emoji_google_category_activities = 2131821695;
    public static final int emoji_google_category_animalsandnature = 2131821696;
    public static final int emoji_google_category_flags = 2131821697;
    public static final int emoji_google_category_foodanddrink = 2131821698;
    public static final int emoji_google_category_objects = 2131821699;
    public static final int emoji_google_category_smileysandpeople = 2131821700;
    public static final int emoji_google_category_symbols = 2131821701;
    public static final int emoji_google_category_travelandplaces = 2131821702;
    /**
     * Ten library_emoji_ constants are consecutive, from 2131821949 to 2131821958; isOpenSource
     * still sorts after author because only its first letter is compared there.
     */
    public static final int library_emoji_author = 2131821949;
    public static final int library_emoji_isOpenSource = 2131821950;
    public static final int library_emoji_libraryDescription = 2131821951;
    public static final int library_emoji_libraryName = 2131821952;
    public static final int library_emoji_libraryVersion = 2131821953;
    public static final int library_emoji_libraryWebsite = 2131821954;
    public static final int library_emoji_licenseId = 2131821955;
    public static final int library_emoji_owner = 2131821956;
    public static final int library_emoji_repositoryLink = 2131821957;
    public static final int library_emoji_year = 2131821958;
    public static final int search_menu_title = 2131822423;
    /**
     * This is the last and highest value in the class, 2131822486.
     */
    public static final int status_bar_notification_info_overflow = 2131822486;
}
