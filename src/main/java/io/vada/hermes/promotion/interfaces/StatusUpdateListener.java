/*
 * Declares only a nested Status enum with the values PAY, INSTALL and RUN.
 */
package io.vada.hermes.promotion.interfaces;

public interface StatusUpdateListener {

    enum Status {
        PAY, INSTALL, RUN
    }

}
