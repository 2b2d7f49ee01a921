// Stand-in for the meeting engine's instant-messaging messages (protocol buffers of the native engine, not
// available): each message keeps its fields by name and is written to and read from bytes.
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.google.protobuf.FieldMessage;

public final class IMProtos {
    private IMProtos() {
    }

    /** A chat contact as a message names them. */
    public static final class BuddyInfo extends FieldMessage {
        BuddyInfo(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getJid() { return get("jid", ""); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setJid(String value) { return set("jid", value); }
            public BuddyInfo build() { return new BuddyInfo(new HashMap<>(fields)); }
        }
    }

    /** What happened to a channel (a join request, its approval or refusal, members added). */
    public static final class GroupCallBackInfo extends FieldMessage {
        GroupCallBackInfo(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getGroupID() { return get("groupID", ""); }
        public String getMsgID() { return get("msgID", ""); }
        public BuddyInfo getActionOwner() { return get("actionOwner", new BuddyInfo(new HashMap<>())); }
        public long getTm() { return get("tm", 0L); }
        public long getTmServerside() { return get("tmServerside", 0L); }
        public long getPrevMsgtime() { return get("prevMsgtime", 0L); }
        public List<BuddyInfo> getBuddiesList() { return get("buddies", new ArrayList<>()); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setGroupID(String value) { return set("groupID", value); }
            public Builder setMsgID(String value) { return set("msgID", value); }
            public Builder setActionOwner(BuddyInfo value) { return set("actionOwner", value); }
            public Builder setTm(long value) { return set("tm", value); }
            public Builder setTmServerside(long value) { return set("tmServerside", value); }
            public Builder setPrevMsgtime(long value) { return set("prevMsgtime", value); }
            public Builder addBuddies(BuddyInfo value) {
                ((List<BuddyInfo>) fields.computeIfAbsent("buddies", k -> new ArrayList<BuddyInfo>())).add(value);
                return this;
            }
            public Builder addAllBuddies(java.util.Collection<? extends BuddyInfo> values) {
                ((List<BuddyInfo>) fields.computeIfAbsent("buddies", k -> new ArrayList<BuddyInfo>())).addAll(values);
                return this;
            }
            public GroupCallBackInfo build() { return new GroupCallBackInfo(new HashMap<>(fields)); }
        }
    }

    /** A reminder set on a message. */
    public static final class ReminderInfo extends FieldMessage {
        ReminderInfo(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public String getSession() { return get("session", ""); }
        public long getSvrTime() { return get("svrTime", 0L); }
        public long getTimeout() { return get("timeout", 0L); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setSession(String value) { return set("session", value); }
            public Builder setSvrTime(long value) { return set("svrTime", value); }
            public Builder setTimeout(long value) { return set("timeout", value); }
            public ReminderInfo build() { return new ReminderInfo(new HashMap<>(fields)); }
        }
    }

    /** The settable properties of a group chat. */
    public static final class GroupProperty extends FieldMessage {
        GroupProperty(HashMap<String, Object> fields) { super(fields); }

        public static Builder newBuilder() { return new Builder(); }

        public Builder toBuilder() { return copyInto(new Builder()); }

        public String getName() { return get("name", ""); }
        public String getDesc() { return get("desc", ""); }
        public String getClassificationID() { return get("classificationID", ""); }
        public boolean getIsMuc() { return get("isMuc", false); }

        public static final class Builder extends FieldMessage.Builder<Builder> {
            public Builder setName(String value) { return set("name", value); }
            public Builder setDesc(String value) { return set("desc", value); }
            public Builder setClassificationID(String value) { return set("classificationID", value); }
            public Builder setIsMuc(boolean value) { return set("isMuc", value); }
            public GroupProperty build() { return new GroupProperty(new HashMap<>(fields)); }
        }
    }

    public static class GiphyMsgInfo {
        public String getBigPicPath() { return null; }
        public String getLocalPath() { return null; }
    }

    public static class ScheduleMeetingInfo {
        public Object getStatus() { return null; }
        public Object getHostId() { return null; }
        public int getScheduleTime() { return 0; }
        public long getNumber() { return 0; }
        public Object getType() { return null; }
        public long getStartTime() { return 0; }
        public long getEndTime() { return 0; }
        public String getTopic() { return null; }
        public Object getPassword() { return null; }
    }

    public static class ThreadDataResult {
        public String getXmsReqId() { return null; }
    }
}
