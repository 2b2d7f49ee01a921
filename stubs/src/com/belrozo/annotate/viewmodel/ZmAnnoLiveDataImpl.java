// Stand-in for the meeting module's annotation state (not available): the annotation view model's
// streams, one r02 per key, kept apart for the new and the old whiteboard and made on first use.
package com.belrozo.annotate.viewmodel;

import java.util.EnumMap;

import us.zoom.proguard.r02;

public class ZmAnnoLiveDataImpl {
    private final EnumMap<ZmAnnoLiveDataType, r02<?>> newWhiteboard = new EnumMap<>(ZmAnnoLiveDataType.class);
    private final EnumMap<ZmAnnoLiveDataType, r02<?>> oldWhiteboard = new EnumMap<>(ZmAnnoLiveDataType.class);

    @SuppressWarnings("unchecked")
    private static <T> r02<T> getOrCreate(EnumMap<ZmAnnoLiveDataType, r02<?>> map, ZmAnnoLiveDataType type) {
        r02<?> data = map.get(type);
        if (data == null) {
            data = new r02<T>();
            map.put(type, data);
        }
        return (r02<T>) data;
    }

    public <T> r02<T> getOrCreateNewWhiteboardLiveData(ZmAnnoLiveDataType type) {
        return getOrCreate(newWhiteboard, type);
    }

    public <T> r02<T> getOrCreateOldWhiteboardLiveData(ZmAnnoLiveDataType type) {
        return getOrCreate(oldWhiteboard, type);
    }
}
