// Stand-in for the meeting module's conference layout (not available): the paddings of the
// conference screen's panels.
package us.zoom.proguard;

public class ConfPaddings {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public ConfPaddings(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
