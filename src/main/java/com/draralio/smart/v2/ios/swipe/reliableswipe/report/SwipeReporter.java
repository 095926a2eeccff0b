/*
 * Writes swipe progress to a Log4j logger. Strategy attempts (debug) and wins (info) are always
 * logged, while boundary notices (info) and report events (warn) are written only when the enabled
 * flag is true.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.report;

import org.apache.logging.log4j.Logger;

public final class SwipeReporter {

    private final Logger logger;
    private final boolean enabled;

    public SwipeReporter(Logger logger, boolean enabled) {
        this.logger = logger;
        this.enabled = enabled;
    }

    public void strategyAttempted(String id) {
        logger.debug("[reliableSwipe] attempting strategy " + id);
    }

    public void strategyWon(String id) {
        logger.info("[reliableSwipe] strategy " + id + " moved content");
    }

    public void boundary() {
        if (enabled) {
            logger.info("[reliableSwipe] boundary reached (consecutive no-move)");
        }
    }

    public void event(SwipeReportEvent e) {
        if (enabled) {
            logger.warn(e.toString());
        }
    }
}
