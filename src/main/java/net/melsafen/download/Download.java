/*
 * Holds one request (url, params, method) and the mutable state a downloader fills in while
 * fetching: length, expected CRC, output stream, response code, headers and error. Downloader and
 * its subclasses read these fields and write them directly.
 */
package net.melsafen.download;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class Download {
    public enum Method {
        POST, GET
    }

    public String url;
    public Map<String, Object> params;
    public File file;
    public long expectedCrc;
    public long contentLength;
    public OutputStream output;

    public Throwable error;
    /**
     * -1 means no resume. Any other value is where Downloader.run starts its byte count.
     */
    public long resumeOffset = -1l;
    public int responseCode;
    public String errorMessage;
    public Method method = Method.POST;
    public boolean acceptGzip;

    /**
     * RESTDownloader sends these entries as request headers, and readResponseHeaders then replaces
     * the map with the lowercased response headers.
     */
    public Map<String, String> responseHeaders;

    public SSLSocketFactory sslSocketFactory;

    public Download(final String url, final Map<String, Object> params, final Method method) {
        this.url = url;
        this.params = params;
        this.method = method;
    }

    public void setOutputStream(final OutputStream os) {
        this.output = os;
    }

    // --- start methods of Object

    @Override
    public boolean equals(final Object o) {
        // Equality uses url, params and method only. A null url or params on the receiver throws
        // NullPointerException.
        return o instanceof Download
                && ((Download) o).url.equals(url)
                && ((Download) o).params.equals(params)
                && ((Download) o).method.equals(method);
    }
    // --- end methods of Object
}
