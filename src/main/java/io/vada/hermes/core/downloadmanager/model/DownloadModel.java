package io.vada.hermes.core.downloadmanager.model;

import java.io.Serializable;

public class DownloadModel implements Serializable {
    private String url;
    private long totalSize;
    private long downloadedSize;
    private double progress;

    public DownloadModel(String url, long totalSize, long downloadedSize, double progress) {
        this.url = url;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public double getProgress() {
        return progress;
    }
}
