// Stand-in for the meeting engine (native, not available): IZmVideoEffectsService, with only the members the meeting UI calls.
package us.zoom.module.api.videoeffects;

import us.zoom.core.interfaces.IModule;
import us.zoom.core.model.ZmMainboardType;
import us.zoom.proguard.ModuleMessage;

public interface IZmVideoEffectsService {
    IModule createModule(ZmMainboardType a0);
    String getModuleName();
    <T> void onMessageReceived(ModuleMessage<T> a0);
}
