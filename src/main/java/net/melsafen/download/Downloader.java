/*
 * Runs the fetch loop shared by the download classes. run gets a stream from the subclass's
 * openStream and copies it in 10 KB chunks into download.output. It reports START, progress and
 * one final outcome to the listener, then closes the stream and calls disconnect. The Download
 * object carries state both ways: openStream may set contentLength, acceptGzip and expectedCrc
 * before run reads them, and run writes output and error. The volatile flags stopped, running and
 * synchronous are seen across threads.
 */
package net.melsafen.download;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import net.melsafen.jhub.CharkhoneSdkApp;

public abstract class Downloader implements Runnable {
    protected Download download;
    protected DownloadListener listener;
    protected volatile boolean stopped;
    protected volatile boolean running = false;
    protected volatile boolean synchronous;

    public Downloader(final Download download, final DownloadListener listener) {
        this.download = download;
        this.listener = listener;
    }

    /**
     * Runs on the calling thread and marks the run synchronous, which makes run rethrow a
     * DownloadException instead of reporting FAILED. It does nothing while a run is already in
     * progress.
     */
    public void execute() {
        if (!running) {
            synchronous = true;
            running = true;
            stopped = false;
            run();
        }
    }

    @Override
    public void run() {
        // START is sent before the stream is opened, so a listener gets it even when opening
        // fails.
        listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.START.type));
        InputStream is = null;
        Throwable failure = null;
        try {
            is = openStream(download);
            final byte[] buffer = new byte[10240];

            int bytesRead = 0;
            // Counting starts from resumeOffset so that percent covers the whole file. -1 means
            // start at zero.
            long totalBytesRead = download.resumeOffset == -1 ? 0 : download.resumeOffset;
            long bytesSinceStart = 0;
            // Kept in whole seconds and used only for the speed estimate.
            final long startTime = System.currentTimeMillis() / 1000l;

            // progress counter used when contentLength is unknown
            int pr = 0;

            // When the caller gave no stream, the bytes collect in memory.
            if (download.output == null) {
                download.output = new ByteArrayOutputStream();
            }

            // A null stream, as RESTDownloader returns for a non-200 status, yields FAILED. The
            // finally block still runs disconnect.
            if (is == null) {
                listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.FAILED.type));
                return;
            }

            final DownloadEvent progressEvent = new DownloadEvent(DownloadEvent.PROGRESS.type, download.contentLength);

            while (!stopped) {
                bytesRead = is.read(buffer);
                if (bytesRead == -1)
                    break;

                // Interruption is checked after each read, so an interrupted thread ends the loop
                // as a cancel and the chunk just read is not written.
                Thread.yield();
                if (Thread.currentThread().isInterrupted()) {
                    stopped = true;
                    break;
                }

                totalBytesRead += bytesRead;
                bytesSinceStart += bytesRead;
                download.output.write(buffer, 0, bytesRead);
                final long currentTime = System.currentTimeMillis() / 1000l;
                // The +1 avoids division by zero in the first second. For example, 51200 bytes
                // after 4 s gives 51200/5 = 10240 bytes/s.
                final long speed = bytesSinceStart / (currentTime - startTime + 1);
                // totalBytesRead is a long, so 100*total cannot overflow. For example, a
                // contentLength of 200000 with 50000 bytes read gives percent 25.
                if (download.contentLength > 0) // server provided contentLength
                    listener.onDownloadEvent(download,
                            progressEvent.update((int) (100 * totalBytesRead / download.contentLength), speed, totalBytesRead));
                else {
                    // With an unknown length, percent just counts chunks modulo 99, giving 0 to
                    // 98.
                    listener.onDownloadEvent(download, progressEvent.update(pr % 99, speed, totalBytesRead));
                    pr++;
                }
            }

            // The outcome is decided only after output is flushed and closed, so a file output is
            // complete before crcMatches reads it.
            if (!stopped) {
                download.output.flush();
                download.output.close();

                // The byte count is checked only for uncompressed bodies with a positive length.
                // Equal counts go on to the CRC check, more bytes give CORRUPTED and fewer give
                // FAILED.
                if (!download.acceptGzip && download.contentLength > 0) { // server provided contentLength
                    if (totalBytesRead == download.contentLength) {
                        if (crcMatches())
                            listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.COMPLETED.type));
                        else
                            listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.CORRUPTED.type));
                    } else if (totalBytesRead > download.contentLength)
                        listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.CORRUPTED.type));
                    else if (totalBytesRead < download.contentLength)
                        listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.FAILED.type));
                } else if (download.acceptGzip || download.contentLength != -1) {
                    // This branch runs for compressed bodies or a length that is neither positive
                    // nor -1, such as 0, and only the CRC decides. An uncompressed body of length
                    // -1 ends COMPLETED without a CRC check.
                    if (crcMatches())
                        listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.COMPLETED.type));
                    else
                        listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.CORRUPTED.type));
                } else
                    listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.COMPLETED.type));

            } else { // cancelled!
                // On cancel, the subclass's abort runs before CANCELLED is reported.
                abort();
                listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.CANCELLED.type));
            }
        } catch (final Throwable e) {
            // Any throwable, including one from a listener callback, is held until cleanup has
            // run.
            failure = e;
        } finally {
            if (null != is)
                try {
                    is.close();
                } catch (final IOException e) {
                }
            // Runs on every path, including the early FAILED return, so running always goes back
            // to false.
            disconnect();
            running = false;
        }
        if (failure != null) {
            download.error = failure;
            // Only a run started by execute rethrows, and only a DownloadException, which is cast
            // to RuntimeException. Other failures are logged and reported as FAILED after error is
            // recorded.
            if (synchronous && failure instanceof DownloadException)
                throw (RuntimeException) failure;
            Log.e(CharkhoneSdkApp.TAG, "#Downloader Unable to Download ", failure);
            listener.onDownloadEvent(download, new DownloadEvent(DownloadEvent.FAILED.type));
        }
    }

    protected abstract InputStream openStream(final Download download);

    protected abstract void abort();

    protected abstract void disconnect();

    /**
     * Passes when there is no file, no expected CRC (0), or the CRC cannot be computed. It fails
     * only when a computed CRC differs from download.expectedCrc.
     */
    protected boolean crcMatches() {
        if (download.file != null && download.expectedCrc != 0) {
            final Long computedCrc = computeCrc(download.file);
            if (computedCrc != null && computedCrc != download.expectedCrc)
                return false;
        }
        return true;
    }

    /**
     * Returns the CRC32 of the whole file, or null if opening or reading fails.
     */
    private Long computeCrc(final File file) {
        try {
            final Checksum checksum = new CRC32();
            final FileInputStream is = new FileInputStream(file);
            try {
                final int bufSize = 10240;
                final byte[] bytes = new byte[bufSize];
                int len;
                while (true) {
                    len = is.read(bytes, 0, bufSize);
                    if (-1 == len)
                        break;
                    checksum.update(bytes, 0, len);
                }
                return checksum.getValue();
            } finally {
                try {
                    is.close();
                } catch (final IOException e) {
                }
            }
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Reads until end of stream, a stop or an interrupt, then decodes with the platform default
     * charset. After a stop it returns whatever was read so far.
     */
    protected String readToString(final InputStream is) throws IOException {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        int bytesRead = 0;
        final byte[] buffer = new byte[1024];
        while (!stopped && (bytesRead = is.read(buffer)) != -1) {
            Thread.yield();
            if (Thread.currentThread().isInterrupted()) {
                stopped = true;
                break;
            }
            os.write(buffer, 0, bytesRead);
        }
        return new String(os.toByteArray());
    }
}
