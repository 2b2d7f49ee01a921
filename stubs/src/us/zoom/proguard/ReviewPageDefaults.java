// Stand-in for the meeting engine (native, not available): ReviewPageDefaults, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ReviewPageDefaults implements java.io.Serializable {
    public static ReviewPageDefaults create() { return new ReviewPageDefaults(); }
}
