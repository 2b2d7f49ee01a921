// Stand-in for the meeting engine (native, not available): ConfActivityContract, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface ConfActivityContract {
}
