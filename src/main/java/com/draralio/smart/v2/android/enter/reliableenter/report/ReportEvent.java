package com.draralio.smart.v2.android.enter.reliableenter.report;

/**
 * One non-ideal-outcome event: which rung ran, by which mechanism, and what
 * was off.
 */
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
        // Uses the same "[reliableEnterAndroid]" tag as Reporter's routine lines, so workaround
        // lines sit alongside them in the log.
        return "[reliableEnterAndroid] " + rungId + " via " + mechanism + " - " + detail;
    }
}
