// Stand-in for the meeting engine (native, not available): SpeakingLanguageEvent, with only the members the meeting UI calls.
package us.zoom.proguard;

public class SpeakingLanguageEvent {
    public SpeakingLanguageEvent(int a0, int a1) {}
}
