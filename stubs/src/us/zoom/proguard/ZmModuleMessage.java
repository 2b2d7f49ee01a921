// Stand-in for the meeting engine (native, not available): ZmModuleMessage, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmModuleMessage<T> {
}
