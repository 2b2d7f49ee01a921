// Stand-in for the meeting engine's app messages (protocol buffers of the native engine, not
// available): each message keeps its fields by name and is written to and read from bytes.
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.google.protobuf.FieldMessage;

public final class PTAppProtos {
    private PTAppProtos() {
    }

    /** The outcome of one file-storage request, named by its request id. */
    public static final class FileStorageBaseResult extends FieldMessage {
        FileStorageBaseResult(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getReqId() { return get("reqId", ""); }
        public long getRetCode() { return get("retCode", 0L); }
        public String getErrorMessage() { return get("errorMessage", ""); }
        public String getOauthLink() { return get("oauthLink", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setReqId(String value) { return set("reqId", value); }
            public Builder setRetCode(long value) { return set("retCode", value); }
            public Builder setErrorMessage(String value) { return set("errorMessage", value); }
            public Builder setOauthLink(String value) { return set("oauthLink", value); }
            public FileStorageBaseResult build() { return new FileStorageBaseResult(new HashMap<>(fields)); }
        }
    }

    /** The file-storage kinds the account supports. */
    public static final class FileStorageSupportedTypeResult extends FieldMessage {
        FileStorageSupportedTypeResult(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        /**
         * An unset message field gives a new empty message on each call here, while protobuf
         * returns the same default instance each time, so identity checks against it differ.
         */
        public FileStorageBaseResult getBaseResult() { return get("baseResult", new FileStorageBaseResult(new HashMap<>())); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setBaseResult(FileStorageBaseResult value) { return set("baseResult", value); }
            public FileStorageSupportedTypeResult build() { return new FileStorageSupportedTypeResult(new HashMap<>(fields)); }
        }
    }

    /** The root folder of a channel's file storage. */
    public static final class FileStorageRootNodeInfo extends FieldMessage {
        FileStorageRootNodeInfo(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getRootNodeId() { return get("rootNodeId", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setRootNodeId(String value) { return set("rootNodeId", value); }
            public FileStorageRootNodeInfo build() { return new FileStorageRootNodeInfo(new HashMap<>(fields)); }
        }
    }

    /** The answer to a root-folder request. */
    public static final class FileStorageGetRootNodeInfoResult extends FieldMessage {
        FileStorageGetRootNodeInfoResult(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public FileStorageBaseResult getBaseResult() { return get("baseResult", new FileStorageBaseResult(new HashMap<>())); }
        public FileStorageRootNodeInfo getRootNodeInfo() { return get("rootNodeInfo", new FileStorageRootNodeInfo(new HashMap<>())); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setBaseResult(FileStorageBaseResult value) { return set("baseResult", value); }
            public Builder setRootNodeInfo(FileStorageRootNodeInfo value) { return set("rootNodeInfo", value); }
            public FileStorageGetRootNodeInfoResult build() { return new FileStorageGetRootNodeInfoResult(new HashMap<>(fields)); }
        }
    }

    /** A request for the share state of a file in another channel. */
    public static final class FileStorageGetShareInfoParam extends FieldMessage {
        FileStorageGetShareInfoParam(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getSourceImChannelId() { return get("sourceImChannelId", ""); }
        public String getNodeId() { return get("nodeId", ""); }
        public String getTargetImChannelId() { return get("targetImChannelId", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setSourceImChannelId(String value) { return set("sourceImChannelId", value); }
            public Builder setNodeId(String value) { return set("nodeId", value); }
            public Builder setTargetImChannelId(String value) { return set("targetImChannelId", value); }
            public FileStorageGetShareInfoParam build() { return new FileStorageGetShareInfoParam(new HashMap<>(fields)); }
        }
    }

    /** The answer to a share-state request. */
    public static final class FileStorageGetShareInfoResult extends FieldMessage {
        FileStorageGetShareInfoResult(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public FileStorageBaseResult getBaseResult() { return get("baseResult", new FileStorageBaseResult(new HashMap<>())); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setBaseResult(FileStorageBaseResult value) { return set("baseResult", value); }
            public FileStorageGetShareInfoResult build() { return new FileStorageGetShareInfoResult(new HashMap<>(fields)); }
        }
    }

    /** A request to delete a file of a channel's storage. */
    public static final class FileStorageDeleteFileParam extends FieldMessage {
        FileStorageDeleteFileParam(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getImChannelId() { return get("imChannelId", ""); }
        public String getNodeId() { return get("nodeId", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setImChannelId(String value) { return set("imChannelId", value); }
            public Builder setNodeId(String value) { return set("nodeId", value); }
            public FileStorageDeleteFileParam build() { return new FileStorageDeleteFileParam(new HashMap<>(fields)); }
        }
    }

    /** The outcome of signing in to a file storage. */
    public static final class FileStorageAuthResult extends FieldMessage {
        FileStorageAuthResult(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public boolean getResult() { return get("result", false); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setResult(boolean value) { return set("result", value); }
            public FileStorageAuthResult build() { return new FileStorageAuthResult(new HashMap<>(fields)); }
        }
    }
}
