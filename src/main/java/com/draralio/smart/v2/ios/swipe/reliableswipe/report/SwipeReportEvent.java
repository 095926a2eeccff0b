/*
 * Immutable log message of a unit, a kind and a detail; toString renders e.g. "[reliableSwipe]
 * unit kind - detail" for the reporter to log.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.report;

public final class SwipeReportEvent {

    private final String unit;
    private final String kind;
    private final String detail;

    public SwipeReportEvent(String unit, String kind, String detail) {
        this.unit = unit;
        this.kind = kind;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "[reliableSwipe] " + unit + " " + kind + " - " + detail;
    }
}
