// Stand-in for the meeting engine (native, not available): EventMessage, with only the members the meeting UI calls.
package us.zoom.proguard;

public class EventMessage<T> {
}
