// Stand-in for the meeting module's attachment rows (not available): a chat app's preview card
// attached to a message being written.
package us.zoom.proguard;

import java.util.List;

public class ChatPreview extends ListItem {
    public final String title;
    public final String description;
    public final String zoomappId;
    public final String previewId;
    public final String channelId;
    public final List<Field> fields;
    public final boolean showDelete;
    public final ChatPreviewListener listener;

    public ChatPreview(String title, String description, String zoomappId, String previewId, String channelId,
                       List<Field> fields, boolean showDelete, ChatPreviewListener listener) {
        this.title = title;
        this.description = description;
        this.zoomappId = zoomappId;
        this.previewId = previewId;
        this.channelId = channelId;
        this.fields = fields;
        this.showDelete = showDelete;
        this.listener = listener;
    }

    public static class Field {
        public final String name;
        public final String value;

        public Field(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
