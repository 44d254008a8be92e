/*
 * Builds a report snapshot of one download task. fromTask copies the task's fields, builds the
 * full file path and works out progress from the chunk files already on disk. The getters and the
 * few setters then expose or adjust those values. computeProgress must run after the other fields
 * are copied, because it also fills downloadedBytes.
 */
package io.vada.hermes.core.downloadmanager.report;

import io.vada.hermes.core.downloadmanager.Utils.helper.FileUtils;
import io.vada.hermes.core.downloadmanager.core.DownloadManager;
import io.vada.hermes.core.downloadmanager.database.elements.Chunk;
import io.vada.hermes.core.downloadmanager.database.elements.Task;

import java.util.List;

public class ReportStructure {
    private int taskId;

    private String fileName;

    private String url;
    private int type;
    private String title;
    private long totalSize;
    private boolean resumable;
    private String extension;


    private int threadCount;
    private double progress;


    private long downloadedBytes;
    private String filePath;

    private boolean paused;
    private boolean encrypted;
    private String fileExtension;

    public ReportStructure() {

    }

    /**
     * add bytes to downloaded bytes count
     *
     * @return the new downloaded bytes count
     */
    public long addDownloadedBytes(long size) {
        // This adds to the same running count that computeProgress fills from chunk file sizes,
        // and there is no check for overflow or negative sizes.
        downloadedBytes += size;
        return downloadedBytes;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isResumable() {
        return resumable;
    }

    /**
     * fill this report with the given task details
     *
     * @return reportStructure
     */
    public ReportStructure fromTask(Task task, List<Chunk> subTaskList) {
        taskId = task.id;
        fileName = task.name;
        url = task.url;
        type = task.state;
        resumable = task.resumable;
        title = task.title;
        totalSize = task.size;
        extension = task.extension;
        threadCount = task.chunkCount;
        paused = task.priority;
        encrypted = task.locked;
        fileExtension = task.extension;
        // For example, saveAddress "/sdcard/dl", name "movie" and extension "mp4" give
        // "/sdcard/dl/movie.mp4".
        filePath = task.saveAddress + "/" + task.name + "." + task.extension;
        // This step runs last because it also sets downloadedBytes as a side effect.
        progress = computeProgress(task, subTaskList);
        return this;
    }

    /**
     * Compute progress from given task and its chunks
     *
     * @return progress
     */
    private double computeProgress(Task task, List<Chunk> subTaskList) {
        double progress = 0;
        // An unfinished task measures its progress from the bytes each chunk has already written
        // to disk.
        if (task.state != DownloadManager.DOWNLOAD_FINISHED) {
            for (Chunk chunk : subTaskList) {
                // Each chunk's file sits in saveAddress and is named by the chunk id. For example,
                // chunk files of 300 and 200 bytes add 500 to downloadedBytes.
                downloadedBytes += FileUtils.getFileSize(task.saveAddress, String.valueOf(chunk.id));
            }
            // An unknown or zero size leaves progress at 0, which avoids dividing by zero. With
            // 500 bytes of 1000, progress is 50.0.
            if (task.size > 0) {
                progress = (float) downloadedBytes / task.size * 100;
            }
        } else {
            // A finished task reports its full size and 100 without reading any chunk files.
            downloadedBytes = task.size;
            progress = 100;
        }
        return progress;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
