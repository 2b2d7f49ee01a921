/*
 * Holds an item name and a tracking id as Strings. Both start empty, so the getters return ""
 * rather than null until set. The class is Serializable, so Java serialization can write it.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * A shipped item of an order and its courier tracking id.
 */
public class TrackItem implements Serializable {
    private String itemName = "";
    /**
     * Stored exactly as given, with no format check.
     */
    private String pickrrTrackingId = "";

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPickrrTrackingId() {
        return pickrrTrackingId;
    }

    public void setPickrrTrackingId(String pickrrTrackingId) {
        this.pickrrTrackingId = pickrrTrackingId;
    }
}
