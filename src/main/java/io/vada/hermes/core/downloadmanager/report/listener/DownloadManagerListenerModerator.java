/*
 * Wraps an optional DownloadManagerListener so callers can report each lifecycle event without
 * null checks. Every notify method passes its arguments unchanged to the matching on method, and
 * does nothing when the listener is null. The listener is fixed at construction and no method
 * replaces it.
 */
package io.vada.hermes.core.downloadmanager.report.listener;

public class DownloadManagerListenerModerator {
    /**
     * This may be null, and each notify method checks it before every call.
     */
    private DownloadManagerListener listener;

    public DownloadManagerListenerModerator(DownloadManagerListener listener) {
        this.listener = listener;
    }

    public void notifyStart(long taskId) {
        if (listener != null) {
            listener.onStart(taskId);
        }
    }

    public void notifyPause(long taskId) {
        if (listener != null) {
            listener.onPause(taskId);
        }
    }

    /**
     * percentage and downloadedSize are passed through as given, with no range check, so keeping
     * percentage within 0 to 100 is up to the caller.
     */
    public void notifyProgress(long taskId, double percentage, long downloadedSize) {
        if (listener != null) {
            listener.onProgress(taskId, percentage, downloadedSize);
        }
    }

    public void notifyResume(long taskId) {
        if (listener != null) {
            listener.onResume(taskId);
        }
    }

    public void notifyCancel(long taskId) {
        if (listener != null) {
            listener.onCancel(taskId);
        }
    }

    public void notifyFinish(long taskId) {
        if (listener != null) {
            listener.onFinish(taskId);
        }
    }

    public void notifyFail(long taskId) {
        if (listener != null) {
            listener.onFail(taskId);
        }
    }

    public void notifyRetry(long taskId) {
        if (listener != null) {
            listener.onRetry(taskId);
        }
    }

    public void notifyComplete(long taskId) {
        if (listener != null) {
            listener.onComplete(taskId);
        }
    }

    public void notifyDelete(long taskId) {
        if (listener != null) {
            listener.onDelete(taskId);
        }
    }
}
