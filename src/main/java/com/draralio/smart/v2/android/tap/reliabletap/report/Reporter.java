/*
 * Wraps a Log4j Logger to write rung attempts at debug level, successes at info level and
 * workarounds at warn level. Only workarounds depend on the enabled flag given at construction.
 */
package com.draralio.smart.v2.android.tap.reliabletap.report;

import org.apache.logging.log4j.Logger;

/** Rung attempt log and the workaround report; workarounds are logged only when enabled. */
public final class Reporter {

    private final Logger logger;
    private final boolean enabled;

    public Reporter(Logger logger, boolean enabled) {
        this.logger = logger;
        this.enabled = enabled;
    }

    public void rungAttempted(String rungId) {
        // Attempts go to debug level, so they appear only when debug logging is on for this
        // logger.
        logger.debug("[reliableTapAndroid] attempting rung " + rungId);
    }

    public void rungWorked(String rungId) {
        logger.info("[reliableTapAndroid] rung " + rungId + " resolved the tap");
    }

    public void workaround(ReportEvent event) {
        // When disabled, the event is dropped silently; attempts and successes are still logged
        // either way.
        if (enabled) {
            logger.warn(event.toString());
        }
    }
}
