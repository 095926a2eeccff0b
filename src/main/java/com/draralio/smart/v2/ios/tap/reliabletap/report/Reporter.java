/*
 * Writes tap-recovery events to a log4j Logger at three levels: debug for attempts, info for
 * resolved rungs and warn for workarounds. The enabled flag gates only workaround entries;
 * attempts and resolutions are logged regardless.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.report;

import org.apache.logging.log4j.Logger;

/** Logs rung attempts, rung outcomes and workarounds. */
public final class Reporter {

    private final Logger logger;
    private final boolean enabled;

    public Reporter(Logger logger, boolean enabled) {
        this.logger = logger;
        this.enabled = enabled;
    }

    public void rungAttempted(String rungId) {
        logger.debug("[reliableTap] attempting rung " + rungId);
    }

    public void rungWorked(String rungId) {
        logger.info("[reliableTap] rung " + rungId + " resolved the tap");
    }

    public void workaround(ReportEvent event) {
        if (enabled) {
            logger.warn(event.toString());
        }
    }
}
