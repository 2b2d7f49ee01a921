// Stand-in for the meeting module's menu rows (not available): a row of a file's context menu.
package us.zoom.proguard;

public class FileMenuItem extends ContextMenuItem {
    public FileMenuItem(String label, int action) { super(label, action); }

    public FileMenuItem(String label, int action, int textColor) { super(label, action, textColor); }
}
