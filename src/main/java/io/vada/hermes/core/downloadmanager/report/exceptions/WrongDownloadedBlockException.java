package io.vada.hermes.core.downloadmanager.report.exceptions;

/**
 * exception that occurs when the size of a downloaded block is invalid
 */
public class WrongDownloadedBlockException extends IllegalStateException {
    /**
     * Unchecked, since it extends IllegalStateException, and it always carries the same fixed
     * message.
     */
    public WrongDownloadedBlockException() {
        super("Downloaded block size is invalid");
    }
}
