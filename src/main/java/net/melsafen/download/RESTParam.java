/*
 * Supplies a request's prefix and body, each as a string.
 */
package net.melsafen.download;

public interface RESTParam { String getPrefix(); String getBody(); }
