/*
 * Shared HTTP pieces for downloaders: copying response headers and the server-sent CRC into the
 * Download, and closing the connection field during run's cleanup.
 */
package net.melsafen.download;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class URLDownloader extends Downloader {
    protected static boolean useKeepAlive;
    protected HttpURLConnection connection;

    public URLDownloader(final Download download, final DownloadListener listener) {
        super(download, listener);
    }

    protected void readResponseHeaders(final HttpURLConnection connection) {
        // A download-crc header sets expectedCrc, which crcMatches later checks. A non-numeric
        // value throws NumberFormatException.
        String s = connection.getHeaderField("download-crc");
        if (s != null && s.length() > 0) {
            download.expectedCrc = Long.parseLong(s);
        }
        final Map<String, String> responseHeaders = new HashMap<String, String>();
        final Map<String, List<String>> headerFields = connection.getHeaderFields();
        // Keys are lowercased and only the first value of each header is kept. The null key, which
        // HttpURLConnection uses for the status line, is skipped.
        for (final String key : headerFields.keySet())
            if (key != null)
                responseHeaders.put(key.toLowerCase(), headerFields.get(key).get(0));
        download.responseHeaders = responseHeaders;
    }

    // -- start methods of Downloader
    @Override
    protected void disconnect() {
        // Errors from disconnect are ignored so that run's finally block cannot throw here.
        try {
            if (connection != null)
                connection.disconnect();
        } catch (final Exception e) {
        }
    }
    // -- end methods of Downloader
}
