// Stand-in for the meeting engine (native, not available): IChatModuleProvider, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface IChatModuleProvider {
    IMModule getIMModule();
    void setWebSignedOn(boolean a0);
}
