/*
 * Describes one downloader notification: a type code and, for progress, the total size, percent,
 * bytes so far and speed. The static instances supply the type codes, and Downloader builds new
 * events from their type rather than sending the shared objects.
 */
package net.melsafen.download;

import java.io.Serializable;

@SuppressWarnings("serial")
public class DownloadEvent implements Serializable, Cloneable {
    public static final DownloadEvent COMPLETED = new DownloadEvent(1);
    public static final DownloadEvent CANCELLED = new DownloadEvent(4);
    public static final DownloadEvent CORRUPTED = new DownloadEvent(5);
    public static final DownloadEvent FAILED = new DownloadEvent(2);
    public static final DownloadEvent PROGRESS = new DownloadEvent(3);
    public static final DownloadEvent START = new DownloadEvent(0);

    // --- start attributes
    public int type;
    public long total;
    public int percent;
    public long downloaded;
    public long speed; // bytes per second
    // --- end attributes

    public DownloadEvent(final int type) {
        this.type = type;
    }

    public DownloadEvent(final int type, final long total) {
        this.type = type;
        this.total = total;
    }

    /**
     * Changes this object and returns it, so Downloader reuses one progress event for every chunk.
     * A listener that keeps the reference will see later values.
     */
    public DownloadEvent update(final int percent, final long speed, final long downloaded) {
        this.percent = percent;
        this.speed = speed;
        this.downloaded = downloaded;
        return this;
    }

    // --- start methods of Object
    @Override
    public boolean equals(final Object o) {
        // Events compare by type alone, so any progress event equals PROGRESS whatever its counts.
        return o instanceof DownloadEvent && ((DownloadEvent) o).type == type;
    }
    // --- end methods of Object
}
