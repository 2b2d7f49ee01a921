/*
 * Carries the state of one menu item as either an int value or a selected flag, plus whether
 * choosing it calls the SDK. The boolean constructors store INVALID_VALUE as the value, and the
 * int constructors leave selected false.
 */
package com.belrozo.annotate.cdc;

public class MenuItemStatus {
    /**
     * Sentinel the boolean constructors store to mark that no numeric value was given.
     */
    public static final int INVALID_VALUE = Integer.MIN_VALUE;

    private boolean selected = false;

    private int value;

    private boolean willCallSDK = false;

    public MenuItemStatus(int value) {
        this.value = value;
    }

    public MenuItemStatus(int value, boolean willCallSDK) {
        this.value = value;
        this.willCallSDK = willCallSDK;
    }

    public MenuItemStatus(boolean selected) {
        this.value = INVALID_VALUE;
        this.selected = selected;
    }

    public MenuItemStatus(boolean selected, boolean willCallSDK) {
        this.value = INVALID_VALUE;
        this.selected = selected;
        this.willCallSDK = willCallSDK;
    }

    public int getValue() {
        return value;
    }

    public boolean getWillCallSDK() { return willCallSDK; }

    public boolean isSelected() {
        return selected;
    }
}
