/*
 * Marker interface that adds no members to the raw java.lang.Iterable.
 */
package net.melsafen.bouncycastle.util;

public interface Iterable extends java.lang.Iterable {
}
