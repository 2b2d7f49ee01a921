/*
 * Holds one disclaimer's text in a given language (title, description, and a link's URL and text).
 * The constructor sets every field, the getters read them back, and toString prints them all for
 * logging or debugging.
 */
package us.zoom.sdk;

public class DisclaimerInfo {

    private String mLanguage;
    private String mTitle;
    private String mDescription;
    private String mLinkUrl;
    private String mLinkText;

    /**
     * Stores each argument exactly as given, with no null or empty checks, so any getter may
     * return null.
     */
    public DisclaimerInfo(String language, String title, String description, String linkUrl,
            String linkText) {
        mLanguage = language;
        mTitle = title;
        mDescription = description;
        mLinkUrl = linkUrl;
        mLinkText = linkText;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLinkText() {
        return mLinkText;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes. A null field prints as, for example, mTitle='null',
        // because StringBuilder.append(String) writes the text null for a null reference.
        StringBuilder builder = new StringBuilder();
        builder.append("DisclaimerInfo");
        builder.append("{");
        builder.append("mLanguage='");
        builder.append(mLanguage);
        builder.append('\'');
        builder.append(", mTitle='");
        builder.append(mTitle);
        builder.append('\'');
        builder.append(", mDescription='");
        builder.append(mDescription);
        builder.append('\'');
        builder.append(", mLinkUrl='");
        builder.append(mLinkUrl);
        builder.append('\'');
        builder.append(", mLinkText='");
        builder.append(mLinkText);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
