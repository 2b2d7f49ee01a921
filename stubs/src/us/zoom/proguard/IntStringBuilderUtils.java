// Stand-in for the meeting module's string helpers (not available): the string builder (see
// TextBuilder) under the name some callers use.
package us.zoom.proguard;

public class IntStringBuilderUtils extends TextBuilder {
    private IntStringBuilderUtils(Object... parts) { super(parts); }

    public static IntStringBuilderUtils create(Object... parts) { return new IntStringBuilderUtils(parts); }

    @Override
    public IntStringBuilderUtils append(Object part) {
        super.append(part);
        return this;
    }
}
