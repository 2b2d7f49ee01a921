// Stand-in for the meeting module's action sheets (not available): one item of an action sheet:
// its action code, label, icon and state.
package us.zoom.proguard;

import android.graphics.drawable.Drawable;

public class ActionSheetEvent {
    private final int action;
    private String label;
    private String subLabel;
    private int iconRes = -1;
    private Drawable icon;
    private int textColor;
    private boolean disable;
    private boolean showIcon;

    public ActionSheetEvent(String label, int action, int textColor) {
        this.label = label;
        this.action = action;
        this.textColor = textColor;
    }

    public int getAction() { return action; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getSubLabel() { return subLabel; }
    public void setSubLabel(String subLabel) { this.subLabel = subLabel; }
    public int getIconRes() { return iconRes; }
    public void setIconRes(int iconRes) { this.iconRes = iconRes; showIcon = true; }
    public Drawable getIcon() { return icon; }
    public int getTextColor() { return textColor; }
    public boolean isDisable() { return disable; }
    public void setDisable(boolean disable) { this.disable = disable; }
    public boolean isShowIcon() { return showIcon; }
}
