package com.galridex.reader.models;

/**
 * Whether the user already owns the course, and until when (milliseconds).
 */
public class AlreadyEnrolled {
    private boolean isEnrolled;
    private Long timeRemaining;
    private Long validTill;

    public boolean isEnrolled() {
        return isEnrolled;
    }

    public Long getTimeRemaining() {
        return timeRemaining;
    }

    public Long getValidTill() {
        return validTill;
    }
}
