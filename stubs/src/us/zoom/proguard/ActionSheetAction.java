// Stand-in for the meeting engine (native, not available): ActionSheetAction, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface ActionSheetAction {
}
