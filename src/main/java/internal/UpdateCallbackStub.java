package internal;

import android.os.Bundle;

/** Receives the update service's answers. */
public abstract class UpdateCallbackStub {
    public abstract void onRequestInfo(Bundle bundle);

    public abstract void onCompleteUpdate(Bundle bundle);
}
