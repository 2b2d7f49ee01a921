// Stand-in for the meeting engine (native, not available): ZmTipMessage, with only the members the meeting UI calls.
// A tip shown over the meeting: its kind (tag) and its text.
package us.zoom.proguard;

public class ZmTipMessage {
    private final String tag;
    private final String message;

    private ZmTipMessage(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public String getTag() { return tag; }
    public String getMessage() { return message; }

    public static class Builder {
        private final String tag;
        private String message;

        public Builder(String tag) { this.tag = tag; }
        public ZmTipMessage.Builder setMessage(String message) { this.message = message; return this; }
        public ZmTipMessage build() { return new ZmTipMessage(tag, message); }
    }
}
