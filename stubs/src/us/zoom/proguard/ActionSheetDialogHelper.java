// Stand-in for the meeting module's dialog helpers (not available): the sheet show/close checks
// under the name the shared-screens sheet uses.
package us.zoom.proguard;

public class ActionSheetDialogHelper extends ZmFragmentShowHelper {
}
