/*
 * Immutable report entry holding three strings, which it exposes only through toString.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.report;

/** A single workaround report entry. */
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
        // For example, ("tap.disabled", "elementId-tap", "skipped enabled trait") prints
        // "[reliableTap] tap.disabled via elementId-tap - skipped enabled trait".
        return "[reliableTap] " + rungId + " via " + mechanism + " - " + detail;
    }
}
