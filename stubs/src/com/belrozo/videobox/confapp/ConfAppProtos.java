// Stand-in for the meeting engine's conference messages (protocol buffers of the native engine, not
// available): each message keeps its fields by name and is written to and read from bytes.
package com.belrozo.videobox.confapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.google.protobuf.FieldMessage;
import us.google.protobuf.InvalidProtocolBufferException;

public final class ConfAppProtos {
    private ConfAppProtos() {
    }

    /** The native windows and sinks an annotation view draws with. */
    public static final class AnnoJniParams extends FieldMessage {
        AnnoJniParams(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }
        public long getViewHandle() { return get("viewHandle", 0L); }
        public long getWindowJni() { return get("windowJni", 0L); }
        public long getFeedbackRender() { return get("feedbackRender", 0L); }
        public long getContentRender() { return get("contentRender", 0L); }
        public long getUiSink() { return get("uiSink", 0L); }
        public long getStartbarHeight() { return get("startbarHeight", 0L); }
        public boolean getBShareScreen() { return get("bShareScreen", false); }
        public boolean getBHDpi() { return get("bHDpi", false); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setViewHandle(long value) { return set("viewHandle", value); }
            public Builder setWindowJni(long value) { return set("windowJni", value); }
            public Builder setFeedbackRender(long value) { return set("feedbackRender", value); }
            public Builder setContentRender(long value) { return set("contentRender", value); }
            public Builder setUiSink(long value) { return set("uiSink", value); }
            public Builder setStartbarHeight(long value) { return set("startbarHeight", value); }
            public Builder setBShareScreen(boolean value) { return set("bShareScreen", value); }
            public Builder setBHDpi(boolean value) { return set("bHDpi", value); }
            public AnnoJniParams build() { return new AnnoJniParams(new HashMap<>(fields)); }
        }
    }

    /** A closed-caption line. */
    public static final class CCMessage extends FieldMessage {
        CCMessage(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CCMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CCMessage(read(data));
        }
        public String getContent() { return get("content", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setContent(String value) { return set("content", value); }
            public CCMessage build() { return new CCMessage(new HashMap<>(fields)); }
        }
    }

    /** How a cloud whiteboard is shared: kept or not, the role given, the template used. */
    public static final class CloudDocShareOption extends FieldMessage {
        CloudDocShareOption(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }
        public boolean getBMakePermanent() { return get("bMakePermanent", false); }
        public int getRole() { return get("role", 0); }
        public String getTemplateId() { return get("templateId", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setBMakePermanent(boolean value) { return set("bMakePermanent", value); }
            public Builder setRole(int value) { return set("role", value); }
            public Builder setTemplateId(String value) { return set("templateId", value); }
            public CloudDocShareOption build() { return new CloudDocShareOption(new HashMap<>(fields)); }
        }
    }

    /** The part of a cloud document a view shows. */
    public static final class CloudDocViewPortInfo extends FieldMessage {
        CloudDocViewPortInfo(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CloudDocViewPortInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CloudDocViewPortInfo(read(data));
        }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public CloudDocViewPortInfo build() { return new CloudDocViewPortInfo(new HashMap<>(fields)); }
        }
    }

    /** A cloud document. */
    public static final class CloudDocumentItem extends FieldMessage {
        CloudDocumentItem(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CloudDocumentItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CloudDocumentItem(read(data));
        }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public CloudDocumentItem build() { return new CloudDocumentItem(new HashMap<>(fields)); }
        }
    }

    /** One page of a cloud document search: the ids found. */
    public static final class CloudDocumentSearchResultItem extends FieldMessage {
        CloudDocumentSearchResultItem(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CloudDocumentSearchResultItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CloudDocumentSearchResultItem(read(data));
        }
        public int getPageSize() { return get("pageSize", 0); }
        public int getPageNumber() { return get("pageNumber", 0); }
        public int getTotalRecords() { return get("totalRecords", 0); }
        public List<String> getDocListList() { return get("docList", new ArrayList<>()); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setPageSize(int value) { return set("pageSize", value); }
            public Builder setPageNumber(int value) { return set("pageNumber", value); }
            public Builder setTotalRecords(int value) { return set("totalRecords", value); }
            /**
             * Unlike protobuf, which throws NullPointerException when null is added to a repeated
             * string field, this stub adds the null to the list as given.
             */
            public Builder addDocList(String value) {
                ((List<String>) fields.computeIfAbsent("docList", k -> new ArrayList<String>())).add(value);
                return this;
            }
            /**
             * The copy is of the map only, so the map handed to the built message holds the same
             * docList list object that the builder keeps adding to, and a later addDocList on this
             * builder shows in a message already built; a built protobuf message never changes.
             */
            public CloudDocumentSearchResultItem build() { return new CloudDocumentSearchResultItem(new HashMap<>(fields)); }
        }
    }

    /** The source sharing the active cloud document. */
    public static final class CloudDocumentSource extends FieldMessage {
        CloudDocumentSource(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CloudDocumentSource parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CloudDocumentSource(read(data));
        }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public CloudDocumentSource build() { return new CloudDocumentSource(new HashMap<>(fields)); }
        }
    }

    /** A whiteboard template. */
    public static final class CloudWhiteboardTemplateItem extends FieldMessage {
        CloudWhiteboardTemplateItem(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CloudWhiteboardTemplateItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CloudWhiteboardTemplateItem(read(data));
        }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public CloudWhiteboardTemplateItem build() { return new CloudWhiteboardTemplateItem(new HashMap<>(fields)); }
        }
    }

    /** The outcome of fetching a whiteboard template. */
    public static final class CloudWhiteboardTemplateStatus extends FieldMessage {
        CloudWhiteboardTemplateStatus(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CloudWhiteboardTemplateStatus parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CloudWhiteboardTemplateStatus(read(data));
        }
        public String getTemplateID() { return get("templateID", ""); }
        public boolean getSuccess() { return get("success", false); }
        public String getDestPath() { return get("destPath", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setTemplateID(String value) { return set("templateID", value); }
            public Builder setSuccess(boolean value) { return set("success", value); }
            public Builder setDestPath(String value) { return set("destPath", value); }
            public CloudWhiteboardTemplateStatus build() { return new CloudWhiteboardTemplateStatus(new HashMap<>(fields)); }
        }
    }

    /** What the waiting room shows: title and video, and how far the video download is (2 done, 3 failed). */
    public static final class CmmWaitingRoomSplashData extends FieldMessage {
        CmmWaitingRoomSplashData(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static CmmWaitingRoomSplashData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new CmmWaitingRoomSplashData(read(data));
        }
        public String getTitle() { return get("title", ""); }
        public String getVideoPath() { return get("videoPath", ""); }
        public int getVideoDownloadStatus() { return get("videoDownloadStatus", 0); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setTitle(String value) { return set("title", value); }
            public Builder setVideoPath(String value) { return set("videoPath", value); }
            public Builder setVideoDownloadStatus(int value) { return set("videoDownloadStatus", value); }
            public CmmWaitingRoomSplashData build() { return new CmmWaitingRoomSplashData(new HashMap<>(fields)); }
        }
    }

    /** The size and unit of a whiteboard view to make. */
    public static final class CreateWhiteboardViewParams extends FieldMessage {
        CreateWhiteboardViewParams(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }
        public boolean getIsKeyRenderer() { return get("isKeyRenderer", false); }
        public int getGroupIndex() { return get("groupIndex", 0); }
        public int getViewWidth() { return get("viewWidth", 0); }
        public int getViewHeight() { return get("viewHeight", 0); }
        public int getUnitLeft() { return get("unitLeft", 0); }
        public int getUnitTop() { return get("unitTop", 0); }
        public int getUnitWidth() { return get("unitWidth", 0); }
        public int getUnitHeight() { return get("unitHeight", 0); }
        public int getUnitIndex() { return get("unitIndex", 0); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setIsKeyRenderer(boolean value) { return set("isKeyRenderer", value); }
            public Builder setGroupIndex(int value) { return set("groupIndex", value); }
            public Builder setViewWidth(int value) { return set("viewWidth", value); }
            public Builder setViewHeight(int value) { return set("viewHeight", value); }
            public Builder setUnitLeft(int value) { return set("unitLeft", value); }
            public Builder setUnitTop(int value) { return set("unitTop", value); }
            public Builder setUnitWidth(int value) { return set("unitWidth", value); }
            public Builder setUnitHeight(int value) { return set("unitHeight", value); }
            public Builder setUnitIndex(int value) { return set("unitIndex", value); }
            public CreateWhiteboardViewParams build() { return new CreateWhiteboardViewParams(new HashMap<>(fields)); }
        }
    }

    /** Where a whiteboard view is shown. */
    public static final class DisplayWndParams extends FieldMessage {
        DisplayWndParams(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }
        public long getHWnd() { return get("hWnd", 0L); }
        public long getHDisplayWnd() { return get("hDisplayWnd", 0L); }
        public int getLeft() { return get("left", 0); }
        public int getTop() { return get("top", 0); }
        public int getRight() { return get("right", 0); }
        public int getBottom() { return get("bottom", 0); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setHWnd(long value) { return set("hWnd", value); }
            public Builder setHDisplayWnd(long value) { return set("hDisplayWnd", value); }
            public Builder setLeft(int value) { return set("left", value); }
            public Builder setTop(int value) { return set("top", value); }
            public Builder setRight(int value) { return set("right", value); }
            public Builder setBottom(int value) { return set("bottom", value); }
            public DisplayWndParams build() { return new DisplayWndParams(new HashMap<>(fields)); }
        }
    }

    /** An emoji reaction and how many sent it. */
    public static final class EmojiInfo extends FieldMessage {
        EmojiInfo(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static EmojiInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new EmojiInfo(read(data));
        }
        public String getUnicode() { return get("unicode", ""); }
        public int getCount() { return get("count", 0); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setUnicode(String value) { return set("unicode", value); }
            public Builder setCount(int value) { return set("count", value); }
            public EmojiInfo build() { return new EmojiInfo(new HashMap<>(fields)); }
        }
    }

    /** What the user did in the meeting, for usage tracking. */
    public static final class MeetingInteractInfo extends FieldMessage {
        MeetingInteractInfo(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public MeetingInteractInfo build() { return new MeetingInteractInfo(new HashMap<>(fields)); }
        }
    }

    /** A page of a cloud whiteboard search. */
    public static final class SearchCloudWhiteboardParams extends FieldMessage {
        SearchCloudWhiteboardParams(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }
        public int getPageSize() { return get("pageSize", 0); }
        public int getPageNumber() { return get("pageNumber", 0); }
        public int getSortBy() { return get("sortBy", 0); }
        public boolean getSortAsc() { return get("sortAsc", false); }
        public String getSearchKey() { return get("searchKey", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setPageSize(int value) { return set("pageSize", value); }
            public Builder setPageNumber(int value) { return set("pageNumber", value); }
            public Builder setSortBy(int value) { return set("sortBy", value); }
            public Builder setSortAsc(boolean value) { return set("sortAsc", value); }
            public Builder setSearchKey(String value) { return set("searchKey", value); }
            public SearchCloudWhiteboardParams build() { return new SearchCloudWhiteboardParams(new HashMap<>(fields)); }
        }
    }

    /** Sign language interpreters whose permission to talk changed. */
    public static final class SignInterpretationUserAllowedToTalkStatusChangedItemList extends FieldMessage {
        SignInterpretationUserAllowedToTalkStatusChangedItemList(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public static SignInterpretationUserAllowedToTalkStatusChangedItemList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new SignInterpretationUserAllowedToTalkStatusChangedItemList(read(data));
        }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public SignInterpretationUserAllowedToTalkStatusChangedItemList build() { return new SignInterpretationUserAllowedToTalkStatusChangedItemList(new HashMap<>(fields)); }
        }
    }
}
