// Stand-in for the meeting engine (native, not available): ChatModule, with only the members the meeting UI calls.
package us.zoom.proguard;

import us.zoom.core.interfaces.IModule;

public abstract class ChatModule implements IModule, IMModule {
}
