// Stand-in for the meeting module's message templates (not available): the parts of a chat app
// message a user can act on.
package com.belrozo.videobox.view.mm;

public class MessageTemplate {
    public static class ActionItem {
    }

    public static class SelectItem {
    }
}
