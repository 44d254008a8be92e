/*
 * Result of a server check for a promotion newer than the stored one, or the error that stopped
 * the check.
 */
package io.vada.hermes.promotion.interfaces;

public interface NewPromotionLoadingListener {

    void onCheckResult(boolean isNewPromotionAvailable, String version);

    void onError(Exception e);
}
