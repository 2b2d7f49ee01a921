// Stand-in for the meeting engine (native, not available): IMProtos, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

public class IMProtos {
    public static class GiphyMsgInfo {
        public String getBigPicPath() { return null; }
        public String getLocalPath() { return null; }
    }
    public static class ScheduleMeetingInfo {
        public Object getStatus() { return null; }
        public Object getHostId() { return null; }
        public int getScheduleTime() { return 0; }
        public Object getNumber() { return null; }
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
