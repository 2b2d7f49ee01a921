package app.adapters;

/** Whether an assessment player is open; AssessmentStartTask sets it, the player clears it. */
public class PlayerState {

    public static boolean playerRunning;

    public static boolean playerFinished = true;
}
