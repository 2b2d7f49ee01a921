// Stand-in for the meeting engine (native, not available): IModuleService, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.core.interfaces.IModule;
import us.zoom.core.model.ZmMainboardType;

public interface IModuleService {
    IModule createModule(ZmMainboardType a0);
    String getModuleName();
    default <T> void onMessageReceived(ZmModuleMessage<T> a0) {  }
    default <T> void onMessageReceived(EventMessage<T> a0) {  }
    default <T> void onMessageReceived(ModuleMessage<T> a0) {  }
}
