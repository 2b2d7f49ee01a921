// Stand-in for the meeting module's menu rows (not available): a labelled row carrying the action
// code its click stands for, and optionally its text colour.
package us.zoom.proguard;

public class ContextMenuItem {
    private final String label;
    private final int action;
    private final int textColor;

    public ContextMenuItem(String label, int action) { this(label, action, 0); }

    public ContextMenuItem(String label, int action, int textColor) {
        this.label = label;
        this.action = action;
        this.textColor = textColor;
    }

    public int getAction() { return action; }
    public int getTextColor() { return textColor; }

    @Override
    public String toString() { return label; }
}
