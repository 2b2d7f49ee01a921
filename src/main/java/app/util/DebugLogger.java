package app.util;

// Logging hooks that currently do nothing
public class DebugLogger {

    /**
     * All bodies are empty, so calls have no effect.
     */
    public static void logEvent(String event, String paramsJson) {
    }

    public static void logScreen(String screen, String extraJson) {
    }

    public static void logError(String type, String message) {
    }
}
