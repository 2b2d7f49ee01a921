// Stand-in for the download library (not served): a part of a download; this manager fetches each
// file as one block.
package download;

public class DownloadBlock {
}
