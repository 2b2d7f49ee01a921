// Stand-in for an obfuscated library rectangle (i0.h_2) that OverlayConfig holds; a() gives the empty one.
package i0;

public final class h_2 {
    private static final h_2 EMPTY = new h_2();

    private h_2() {
    }

    public static h_2 a() {
        return EMPTY;
    }
}
