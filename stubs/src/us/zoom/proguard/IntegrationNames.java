// Stand-in for the meeting engine (native, not available): IntegrationNames, with only the members the meeting UI calls.
package us.zoom.proguard;

public class IntegrationNames {
    public static Integer getNameRes(int a0) { return null; }
}
