// Stand-in for the meeting engine's reminder store provider (native, not available): the one store.
package us.zoom.proguard;

public class ReminderRepositoryProvider {
    private static final ReminderRepository INSTANCE = new ReminderRepository();

    public static ReminderRepository getInstance() { return INSTANCE; }
}
