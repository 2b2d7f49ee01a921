// Stand-in for the meeting engine's annotation events (native, not available): the engine's answer
// to a request for the users of a shared whiteboard.
package com.belrozo.annotate.event;

import com.belrozo.annotate.protos.AnnotationProtos;

import java.util.List;

public class AsyncRespondDASUserListEvent {
    public final int error;
    public final List<AnnotationProtos.AnnoUserInfo> users;
    public final String reqId;

    public AsyncRespondDASUserListEvent(int error, List<AnnotationProtos.AnnoUserInfo> users, String reqId) {
        this.error = error;
        this.users = users;
        this.reqId = reqId;
    }
}
