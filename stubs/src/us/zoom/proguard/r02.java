// Stand-in for the meeting module's live-data class under its obfuscated name (us.zoom.proguard.r02):
// a MutableLiveData.
package us.zoom.proguard;

import androidx.lifecycle.MutableLiveData;

public class r02<T> extends MutableLiveData<T> {
}
