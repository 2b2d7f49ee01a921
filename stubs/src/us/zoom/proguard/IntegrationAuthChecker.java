// Stand-in for the meeting engine (native, not available): IntegrationAuthChecker, with only the members the meeting UI calls.
package us.zoom.proguard;

public class IntegrationAuthChecker {
    public boolean isAuthenticated(boolean a0, String a1) { return false; }
}
