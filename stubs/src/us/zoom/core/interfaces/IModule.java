// Stand-in for the meeting engine (native, not available): IModule, with only the members the meeting UI calls.
package us.zoom.core.interfaces;

public interface IModule {
}
