package com.draralio.smart.v2.ios.enter.reliableenter.report;

import org.apache.logging.log4j.Logger;

/** Concise rung logs; workaround events are logged only when {@code enabled}. */
public final class Reporter {

    private final Logger logger;
    private final boolean enabled;

    public Reporter(Logger logger, boolean enabled) {
        this.logger = logger;
        this.enabled = enabled;
    }

    /** Routine rung signal, logged at debug level. */
    public void rungAttempted(String rungId) {
        logger.debug("ReliableEnter: attempting rung {}", rungId);
    }

    /** The rung that resolved it, logged at info level. */
    public void rungWorked(String rungId) {
        logger.info("ReliableEnter: rung {} resolved it", rungId);
    }

    /** A workaround event; published only when enabled. */
    public void workaround(ReportEvent event) {
        // Only workaround events depend on enabled. Rung logs are always sent and are filtered
        // only by the logger's level.
        if (enabled) logger.warn(event.toString());
    }
}
