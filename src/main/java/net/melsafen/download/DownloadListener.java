/*
 * A callback told of each Download together with the DownloadEvent it raised.
 */
package net.melsafen.download;

public interface DownloadListener { void onDownloadEvent(Download download, DownloadEvent event); }
