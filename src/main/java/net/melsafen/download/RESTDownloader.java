/*
 * Sends a download as an HTTP POST with a JSON body and gives Downloader.run the response body
 * stream, decompressing gzip or deflate. connect configures the connection, writes the RESTParam
 * found under "param", and lets readResponseHeaders record headers and the CRC. On 200 it sets
 * contentLength and returns the body. Any other status stores the code and error text on download
 * and returns null, which run reports as FAILED.
 */
package net.melsafen.download;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class RESTDownloader extends URLDownloader {

    public RESTDownloader(final Download download, final DownloadListener listener) {
        super(download, listener);
    }

    @Override
    protected InputStream openStream(final Download download) {
        // Both unsupported cases throw inside run's try block, so they end as a logged FAILED
        // event.
        if (download.resumeOffset != -1)
            throw new RuntimeException("Not Implemented");
        else if (Download.Method.GET.equals(download.method))
            throw new RuntimeException("Not Implemented");
        else
            return connect(download);
    }

    /**
     * Nothing is torn down here. run calls disconnect afterwards.
     */
    @Override
    protected void abort() {
    }

    protected InputStream connect(final Download download) {
        try {
            final URL url = new URL(download.url);

            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The custom socket factory applies only to https URLs, where openConnection returns
            // an HttpsURLConnection.
            if ("https".equals(url.getProtocol()) && download.sslSocketFactory != null)
                ((HttpsURLConnection) connection).setSSLSocketFactory(download.sslSocketFactory);
            // 30 s limits for connecting and for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // Always POST. GET is rejected before connect is reached.
            connection.setRequestMethod("POST");
            // deflate is always offered, and gzip only when acceptGzip is set.
            connection.setRequestProperty("Accept-Encoding", download.acceptGzip ? "gzip, deflate" : "deflate");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // useKeepAlive is a static flag shared by every URLDownloader.
            if (useKeepAlive)
                connection.setRequestProperty("Connection", "Keep-Alive");
            else
                connection.setRequestProperty("Connection", "close");

            connection.setRequestProperty("User-Agent", "ExampleCo/Mobile FW");

            if (download.responseHeaders != null)
                for (final String key : download.responseHeaders.keySet())
                    connection.setRequestProperty(key, download.responseHeaders.get(key));

            RESTParam param;
            // Only the value under "param" is written, and it must be a RESTParam or the cast
            // throws. Without it, no body is sent. An optional prefix is written, then the body,
            // in UTF-8.
            if (download.params != null && (param = (RESTParam) download.params.get("param")) != null) {
                connection.setDoOutput(true);

                final OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                if (param.getPrefix() != null)
                    osw.write(param.getPrefix());
                osw.write(param.getBody());
                osw.flush();
            }

            // Headers are read before the status switch, so expectedCrc is set whatever the
            // outcome.
            final int responseCode = connection.getResponseCode();
            // check headers
            readResponseHeaders(connection);

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    // Set to -1 when the server gives no length.
                    download.contentLength = connection.getContentLength();
                    // Deflate (zlib) responses are decompressed too; as for gzip, acceptGzip set
                    // to true tells run that the byte count no longer matches the length.
                    if ("deflate".equals(connection.getContentEncoding())) {
                        download.acceptGzip = true;
                        return new InflaterInputStream(connection.getInputStream());
                    }
                    // gzip is unwrapped. Otherwise acceptGzip is reset to false and the raw stream
                    // is returned. The assignment yields false, so "|| true" makes the test always
                    // true and the null branch is never taken.
                    return "gzip".equals(connection.getContentEncoding()) ? new GZIPInputStream(
                            connection.getInputStream()) : (download.acceptGzip = false) || true ? connection
                            .getInputStream() : null;

                default:
                    // If the error body cannot be read, for example when getErrorStream returns
                    // null, errorMessage keeps its earlier value.
                    download.responseCode = responseCode;
                    try {
                        download.errorMessage = readToString(connection.getErrorStream());
                    } catch (final Exception e1) {
                    }
                    return null;
            }
        } catch (final Exception e) {
            // Rethrown with only the message, which run logs and reports as FAILED.
            download.errorMessage = String.valueOf(e);
            throw new RuntimeException(e.getMessage());
        }
    }
}
