// Stand-in for the meeting engine (native, not available): ZmTipMessage, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmTipMessage {
    public static class Builder {
        public Builder(String a0) {}
        public ZmTipMessage.Builder setMessage(String a0) { return null; }
        public ZmTipMessage build() { return null; }
    }
}
