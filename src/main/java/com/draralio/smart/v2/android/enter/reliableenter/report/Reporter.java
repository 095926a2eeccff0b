package com.draralio.smart.v2.android.enter.reliableenter.report;

import org.apache.logging.log4j.Logger;

/**
 * Emits reliableEnter events:
 * <ul>
 *   <li>rung attempted => debug</li>
 *   <li>rung worked => info</li>
 *   <li>workaround events => warn, only when enabled</li>
 * </ul>
 */
public final class Reporter {

    private final Logger logger;
    private final boolean enabled;

    public Reporter(Logger logger, boolean enabled) {
        this.logger = logger;
        this.enabled = enabled;
    }

    /** Routine rung start: debug only. */
    public void rungAttempted(String rungId) {
        // The message string is built even when debug is disabled.
        logger.debug("[reliableEnterAndroid] attempting rung " + rungId);
    }

    /** Routine resolution by a rung. */
    public void rungWorked(String rungId) {
        logger.info("[reliableEnterAndroid] rung " + rungId + " resolved it");
    }

    /**
     * Emit a full non-ideal-outcome event, if reporting is enabled.
     */
    public void workaround(ReportEvent event) {
        // Only workaround events are gated by the flag. Debug and info lines are always handed to
        // the logger, and only its level filters them.
        if (enabled) {
            logger.warn(event.toString());
        }
    }
}
