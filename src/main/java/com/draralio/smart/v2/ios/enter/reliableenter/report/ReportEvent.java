/*
 * Holds an immutable rung id, mechanism and detail, and formats them as one tagged log line.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.report;

/** One workaround-used event worth publishing under the action. */
public final class ReportEvent {

    private final String rungId;
    private final String mechanism;
    private final String detail;

    public ReportEvent(String rungId, String mechanism, String detail) {
        this.rungId = rungId;
        this.mechanism = mechanism;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Rung "r1", mechanism "tap" and detail "ok" give "[reliableEnter] r1 via tap - ok"; a
        // null part prints as "null".
        return "[reliableEnter] " + rungId + " via " + mechanism + " - " + detail;
    }
}
