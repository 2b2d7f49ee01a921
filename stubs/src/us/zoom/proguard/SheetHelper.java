// Stand-in for the meeting module's dialog helpers (not available): the sheet show/close checks
// under the name the more-actions sheet uses.
package us.zoom.proguard;

public class SheetHelper extends ZmFragmentShowHelper {
}
