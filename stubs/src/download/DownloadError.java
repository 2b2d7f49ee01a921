// Stand-in for the download library (not served): why a request or download failed.
package download;

public class DownloadError {
    private final String message;

    DownloadError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
