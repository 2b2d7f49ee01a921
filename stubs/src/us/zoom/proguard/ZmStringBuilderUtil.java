// Stand-in for the meeting module's string helpers (not available): the string builder (see
// TextBuilder) under the name some callers use.
package us.zoom.proguard;

public class ZmStringBuilderUtil extends TextBuilder {
    private ZmStringBuilderUtil(Object... parts) { super(parts); }

    public static ZmStringBuilderUtil create(Object... parts) { return new ZmStringBuilderUtil(parts); }

    @Override
    public ZmStringBuilderUtil append(Object part) {
        super.append(part);
        return this;
    }
}
