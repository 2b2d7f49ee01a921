// Stand-in for the meeting module's action sheets (not available): lets the app change a share
// sheet's items; the app adds none, so they stay as they are.
package us.zoom.proguard;

import java.util.ArrayList;

public class MenuItemProcessor {
    private static final MenuItemProcessor INSTANCE = new MenuItemProcessor();

    public static MenuItemProcessor getInstance() { return INSTANCE; }

    public <T extends ActionSheetEvent> ArrayList<T> process(ArrayList<T> items, int textColor) { return items; }
}
