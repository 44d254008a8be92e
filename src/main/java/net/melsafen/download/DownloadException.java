/*
 * An unchecked exception carrying no message or cause of its own.
 */
package net.melsafen.download;

public class DownloadException extends RuntimeException { }
