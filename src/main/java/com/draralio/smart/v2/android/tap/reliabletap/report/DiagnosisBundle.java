/*
 * Holds one diagnosis snapshot as public mutable fields, and toString renders every field,
 * printing null for any value never set.
 */
package com.draralio.smart.v2.android.tap.reliabletap.report;

/** Structured diagnosis snapshot; unset values print as null. */
public final class DiagnosisBundle {
    /**
     * The Boolean fields are boxed, so null can mean the value was not determined, separate from
     * true or false.
     */
    public Boolean stale;
    public Boolean enabled;
    public Boolean hittable;
    public Boolean overlayPresent;
    public String rect;
    public String appState;
    public String context;
    public String lastException;

    @Override
    public String toString() {
        // The output lists rect before overlay, which is not the order the fields are declared in.
        return "DiagnosisBundle{stale=" + stale + ", enabled=" + enabled + ", hittable=" + hittable
                + ", rect=" + rect + ", overlay=" + overlayPresent + ", appState=" + appState
                + ", context=" + context + ", lastException=" + lastException + "}";
    }
}
