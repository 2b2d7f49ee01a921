// Stand-in for the meeting engine's chat messages (protocol buffers of the native engine, not
// available): each message keeps its fields by name and is written to and read from bytes.
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.google.protobuf.FieldMessage;

/**
 * Chat app preview cards and their labelled fields, each made by a Builder that stores values by
 * field name; build copies the builder's map into the message, and a getter for a name never set
 * returns the default it passes, an empty string or a new list.
 */
public final class ZMsgProtos {
    private ZMsgProtos() {
    }

    /** One labelled field of a chat app preview card. */
    public static final class ChatAppMessagePreviewField extends FieldMessage {
        ChatAppMessagePreviewField(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getFieldName() { return get("fieldName", ""); }
        public String getValue() { return get("value", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setFieldName(String value) { return set("fieldName", value); }
            public Builder setValue(String value) { return set("value", value); }
            public ChatAppMessagePreviewField build() { return new ChatAppMessagePreviewField(new HashMap<>(fields)); }
        }
    }

    /** A chat app's preview card attached to a message. */
    public static final class ChatAppMessagePreview extends FieldMessage {
        ChatAppMessagePreview(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getZoomappId() { return get("zoomappId", ""); }
        public String getPreviewId() { return get("previewId", ""); }
        public String getTitle() { return get("title", ""); }
        public String getDescription() { return get("description", ""); }
        public String getChannelId() { return get("channelId", ""); }
        public List<ChatAppMessagePreviewField> getFieldsList() { return get("fields", new ArrayList<>()); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setZoomappId(String value) { return set("zoomappId", value); }
            public Builder setPreviewId(String value) { return set("previewId", value); }
            public Builder setTitle(String value) { return set("title", value); }
            public Builder setDescription(String value) { return set("description", value); }
            public Builder setChannelId(String value) { return set("channelId", value); }
            public Builder addFields(ChatAppMessagePreviewField value) {
                ((List<ChatAppMessagePreviewField>) fields.computeIfAbsent("fields", k -> new ArrayList<ChatAppMessagePreviewField>())).add(value);
                return this;
            }
            public Builder addAllFields(java.util.Collection<? extends ChatAppMessagePreviewField> values) {
                ((List<ChatAppMessagePreviewField>) fields.computeIfAbsent("fields", k -> new ArrayList<ChatAppMessagePreviewField>())).addAll(values);
                return this;
            }
            public ChatAppMessagePreview build() { return new ChatAppMessagePreview(new HashMap<>(fields)); }
        }
    }
}
