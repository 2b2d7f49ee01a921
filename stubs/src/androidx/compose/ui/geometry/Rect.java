// Stand-in for Compose UI's geometry Rect (compose-ui is not served at this AndroidX level) that OverlayConfig holds; Zero is the empty one.
package androidx.compose.ui.geometry;

public final class Rect {
    public static final Rect Zero = new Rect();

    private Rect() {
    }
}
