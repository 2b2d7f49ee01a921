// Stand-in for the meeting module's string helpers (not available): the string builder (see
// TextBuilder) under the name some callers use.
package us.zoom.proguard;

public class LogMessageBuilder extends TextBuilder {
    private LogMessageBuilder(Object... parts) { super(parts); }

    public static LogMessageBuilder create(Object... parts) { return new LogMessageBuilder(parts); }

    @Override
    public LogMessageBuilder append(Object part) {
        super.append(part);
        return this;
    }
}
