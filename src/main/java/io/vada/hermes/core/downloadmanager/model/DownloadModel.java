/*
 * Serializable value holding a download's url and progress, both fixed at construction and read
 * through getters.
 */
package io.vada.hermes.core.downloadmanager.model;

import java.io.Serializable;

public class DownloadModel implements Serializable {
    private String url;
    private double progress;

    public DownloadModel(String url, long totalSize, long downloadedSize, double progress) {
        this.url = url;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public double getProgress() {
        return progress;
    }
}
