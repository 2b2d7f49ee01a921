// Stand-in for the meeting module's annotation popups (not available): one item of a popup list,
// a value (a colour or a tool), its icon and its description.
package com.belrozo.annotate.popup.menupopup;

public class CommonPopupModel {
    private final int value;
    private final int srcResId;
    private final int descResId;

    public CommonPopupModel(int value, int srcResId, int descResId) {
        this.value = value;
        this.srcResId = srcResId;
        this.descResId = descResId;
    }

    public int getValue() { return value; }
    public int getSrcResId() { return srcResId; }
    public int getDescResId() { return descResId; }
}
