// Stand-in for the meeting module's string helpers (not available): a string builder that starts
// with the given parts; the module's other builder names extend it.
package us.zoom.proguard;

public class TextBuilder {
    protected final StringBuilder sb = new StringBuilder();

    protected TextBuilder(Object... parts) {
        for (Object part : parts) sb.append(part);
    }

    public static TextBuilder create(Object... parts) { return new TextBuilder(parts); }

    public TextBuilder append(Object part) {
        sb.append(part);
        return this;
    }

    @Override
    public String toString() { return sb.toString(); }
}
