// Stand-in for the meeting module's string helpers (not available): the string builder (see
// TextBuilder) under the name some callers use.
package us.zoom.proguard;

public class StringBuilderUtils extends TextBuilder {
    private StringBuilderUtils(Object... parts) { super(parts); }

    public static StringBuilderUtils create(Object... parts) { return new StringBuilderUtils(parts); }

    @Override
    public StringBuilderUtils append(Object part) {
        super.append(part);
        return this;
    }
}
