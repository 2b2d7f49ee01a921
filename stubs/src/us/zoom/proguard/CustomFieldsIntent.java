// Stand-in for the meeting engine (native, not available): CustomFieldsIntent, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.bumptech.glide.RequestManager;

public interface CustomFieldsIntent {
    RequestManager imageLoader();
}
