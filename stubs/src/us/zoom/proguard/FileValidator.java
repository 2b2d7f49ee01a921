// Stand-in for the meeting engine (native, not available): FileValidator, with only the members the meeting UI calls.
package us.zoom.proguard;

public class FileValidator {
    public static boolean isFileExist(String a0) { return a0 != null && new java.io.File(a0).exists(); }
}
