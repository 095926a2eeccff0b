/*
 * An immutable record of a single workaround, made up of rung id, mechanism and detail, that
 * toString formats into one report line.
 */
package com.draralio.smart.v2.android.tap.reliabletap.report;

/** One line in the workaround report. */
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
        // For example, ("tap.disabled", "coordinate-tap", "last resort") prints
        // "[reliableTapAndroid] tap.disabled via coordinate-tap - last resort".
        return "[reliableTapAndroid] " + rungId + " via " + mechanism + " - " + detail;
    }
}
