package app.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Host that exposes its Activity and can start activities for a result.
 */
public interface ActivityHost {

    Activity getActivity();

    /**
     * The request code lets the result be matched to this call, so give each kind of request its
     * own code.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
