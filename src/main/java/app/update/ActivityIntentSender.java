/*
 * Adapts an Activity to the IntentSenderStarter interface, so that
 * AppUpdateManagerImpl.launchUpdate can start an update flow's IntentSender on that activity. The
 * flow's result comes back to the activity under the given request code.
 */
package app.update;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import intents.IntentSenderStarter;

final class ActivityIntentSender implements IntentSenderStarter {
    final Activity callingActivity;

    ActivityIntentSender(AppUpdateManagerImpl manager, Activity activity) {
        this.callingActivity = activity;
    }

    @Override
    public final void startIntentSenderForResult(IntentSender intentSender, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options) {
        try {
            callingActivity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask,
                    flagsValues, extraFlags, options);
        } catch (Throwable thrown) {
            // The activity call can throw the checked IntentSender.SendIntentException, and
            // sneakyThrow passes it on unchanged through this interface method. The throw keyword
            // here only satisfies the compiler, since sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
