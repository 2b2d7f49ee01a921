// Stand-in for the meeting module's action sheets (not available): an item of a share sheet, with
// extra data kept under keys (97: the share source of a shared screen).
package us.zoom.proguard;

import android.util.SparseArray;

public class ShareActionItem extends ActionSheetEvent {
    private final SparseArray<Object> extras = new SparseArray<>();
    private Object extraData;

    public ShareActionItem(String label, int action, int textColor) { super(label, action, textColor); }

    public Object getExtraData(int key) { return extras.get(key); }
    public void putExtraData(int key, Object value) { extras.put(key, value); }
    public Object getExtraData() { return extraData; }
    public void setExtraData(Object data) { extraData = data; }
}
