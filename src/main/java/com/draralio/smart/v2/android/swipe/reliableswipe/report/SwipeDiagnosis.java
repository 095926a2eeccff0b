/*
 * Holds free-text facts about one swipe, filled in by separate steps and printed together by
 * toString.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.report;

/** Mutable failure-diagnosis object carried through one swipe. */
public final class SwipeDiagnosis {
    public String anchorBefore;
    public String anchorAfter;
    public String strategiesTried;
    public String geometry;
    public String appState;
    /**
     * Set to the exception's simple class name and message when an attempt fails with an error.
     */
    public String lastException;

    @Override
    public String toString() {
        // Fields never set print as null.
        return "SwipeDiagnosis{anchorBefore=" + anchorBefore + ", anchorAfter=" + anchorAfter
                + ", strategiesTried=" + strategiesTried + ", geometry=" + geometry
                + ", appState=" + appState + ", lastException=" + lastException + "}";
    }
}
