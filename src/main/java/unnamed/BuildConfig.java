package unnamed;

/** The build's settings as the community code reads them; this is the release build. */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";

    private BuildConfig() {
    }
}
