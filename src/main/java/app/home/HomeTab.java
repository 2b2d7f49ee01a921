package app.home;

/**
 * The places the home screen can open, passed by name in the GO_TO_TAB extra.
 */
public enum HomeTab {
    STORE,
    LIBRARY,
    COMMUNITY,
    COMMUNITY_CHAT,
    LIVE_SESSIONS,
    BOOKMARKS,
    BLOGS,
    HELP,
    ABOUT,
    FACEBOOK,
    INSTAGRAM,
    TWITTER,
    ORDER_DETAILS,
    AFFILIATE,
    REFERRERS,
    LOGOUT
}
