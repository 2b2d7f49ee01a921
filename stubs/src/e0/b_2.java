// Stand-in for an obfuscated library type (e0.b_2.c_2) that the app's context elements extend; nothing calls a member of it.
package e0;

public final class b_2 {
    private b_2() {
    }

    public interface c_2 {
    }
}
