package com.draralio.smart.v2.android.swipe.reliableswipe.report;

import org.apache.logging.log4j.Logger;

/**
 * Observability. Emits factual event reports: strategy attempted (DEBUG), strategy that actually
 * moved the content (INFO), and, only when reporting is enabled, boundary reached (INFO) and
 * other events (WARN).
 */
public final class SwipeReporter {

    private final Logger logger;
    private final boolean enabled;

    /**
     * The enabled flag gates only boundary() and event(); strategy attempt and win messages always
     * reach the logger.
     */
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

    /**
     * Disabled reporting drops this message entirely rather than lowering its level.
     */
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
