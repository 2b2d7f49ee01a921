/*
 * Single-method callback that is handed a root view through onBindView.
 */
package us.zoom.proguard;

import android.view.View;

public interface OnViewBoundListener {
    void onBindView(View rootView);
}
