/*
 * Callbacks for each lifecycle event of a download task, keyed by task id.
 * DownloadManagerListenerModerator forwards calls to this listener and skips them when no listener
 * is set.
 */
package io.vada.hermes.core.downloadmanager.report.listener;

public interface DownloadManagerListener {
    void onStart(long taskId);

    void onProgress(long taskId, double percentage, long downloadedSize);

    void onPause(long taskId);

    void onResume(long taskId);

    void onCancel(long taskId);

    void onFinish(long taskId);

    void onDelete(long taskId);

    void onFail(long taskId);

    void onRetry(long taskId);

    void onComplete(long taskId);

}
