// Stand-in for the meeting engine's annotation messages (protocol buffers from the native engine,
// not available): plain value holders with the fields the annotation UI reads.
package com.belrozo.annotate.protos;

public final class AnnotationProtos {
    private AnnotationProtos() {
    }

    /** A whiteboard user: id, index in the roster and role (0 viewer, 1 editor, 2 owner). */
    public static final class AnnoUserInfo {
        private final String id;
        private final int index;
        private final int role;

        public AnnoUserInfo(String id, int index, int role) {
            this.id = id;
            this.index = index;
            this.role = role;
        }

        public String getId() { return id; }
        public int getIndex() { return index; }
        public int getRole() { return role; }
    }

    /** The text box a collaborative text edit begins in. */
    public static final class CDCTextInfo {
    }

    /** The style of the selected text, as the text menu bar shows it. */
    public static final class CDCTextSelStyles {
        private final boolean bold, italic, strikethrough, underline;
        private final int textColor, textBkColor, fontSize, bulletedListType, alignType, valignType;

        public CDCTextSelStyles(boolean bold, boolean italic, boolean strikethrough, boolean underline, int textColor,
                                int textBkColor, int fontSize, int bulletedListType, int alignType, int valignType) {
            this.bold = bold;
            this.italic = italic;
            this.strikethrough = strikethrough;
            this.underline = underline;
            this.textColor = textColor;
            this.textBkColor = textBkColor;
            this.fontSize = fontSize;
            this.bulletedListType = bulletedListType;
            this.alignType = alignType;
            this.valignType = valignType;
        }

        public boolean getIsBold() { return bold; }
        public boolean getIsItalic() { return italic; }
        public boolean getIsStrikethrough() { return strikethrough; }
        public boolean getIsUnderline() { return underline; }
        public int getTextColor() { return textColor; }
        public int getTextBkColor() { return textBkColor; }
        public int getFontSize() { return fontSize; }
        public int getBulletedListType() { return bulletedListType; }
        public int getAlignType() { return alignType; }
        public int getValignType() { return valignType; }
    }

    /** A contact found when searching whom to share a whiteboard with (a person or a channel). */
    public static final class CloudWBContact {
        private final String id, displayName, email;
        private final int memberCount, type;

        public CloudWBContact(String id, String displayName, String email, int memberCount, int type) {
            this.id = id;
            this.displayName = displayName;
            this.email = email;
            this.memberCount = memberCount;
            this.type = type;
        }

        public String getId() { return id; }
        public String getDisplayName() { return displayName; }
        public String getEmail() { return email; }
        public int getMemberCount() { return memberCount; }
        public int getType() { return type; }
    }

    /** A user a whiteboard is shared with. */
    public static final class CloudWBUser {
    }

    /** A change of who follows whom on a whiteboard. */
    public static final class FollowStatusUpdatedInfo {
    }

    /** The current user of a collaborative document. */
    public static final class UserInfoAndPrivilege {
        private final String userId;

        public UserInfoAndPrivilege(String userId) { this.userId = userId; }

        public String getUserId() { return userId; }
    }
}
