// Stand-in for the meeting engine (native, not available): DeepLinkRepository, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.IMProtos;
import kotlinx.coroutines.flow.Flow;

public class DeepLinkRepository {
    public void init() { }
    public void release() { }
    public Flow<IMProtos.GroupCallBackInfo> requestEvents() { return kotlinx.coroutines.flow.FlowKt.emptyFlow(); }
    public Flow<IMProtos.GroupCallBackInfo> approveEvents() { return kotlinx.coroutines.flow.FlowKt.emptyFlow(); }
    public Flow<IMProtos.GroupCallBackInfo> declineEvents() { return kotlinx.coroutines.flow.FlowKt.emptyFlow(); }
    public Flow<IMProtos.GroupCallBackInfo> addedEvents() { return kotlinx.coroutines.flow.FlowKt.emptyFlow(); }
}
