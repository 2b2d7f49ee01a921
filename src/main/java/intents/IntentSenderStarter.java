package intents;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/** Starts the update flow's IntentSender for a result. */
public interface IntentSenderStarter {
    void startIntentSenderForResult(IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options);
}
