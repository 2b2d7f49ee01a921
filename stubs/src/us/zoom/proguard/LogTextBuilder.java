// Stand-in for the meeting module's string helpers (not available): the string builder (see
// TextBuilder) under the name some callers use.
package us.zoom.proguard;

public class LogTextBuilder extends TextBuilder {
    private LogTextBuilder(Object... parts) { super(parts); }

    public static LogTextBuilder newBuilder(Object... parts) { return new LogTextBuilder(parts); }

    @Override
    public LogTextBuilder append(Object part) {
        super.append(part);
        return this;
    }
}
