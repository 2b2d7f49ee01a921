// Stand-in for the download library (not served): what to fetch, where to, and the caller's tag
// and extras that come back on the download.
package download;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {
    public enum Priority { HIGH }

    public enum NetworkType { ALL }

    final String url;
    final String file;
    String tag;
    Map<String, String> extras = new HashMap<>();

    public DownloadRequest(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = new HashMap<>(extras);
    }

    /** The id the download gets: one file, one download. */
    public int getId() {
        return (url.hashCode() * 31) + file.hashCode();
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
