/*
 * Holds a mutable snapshot of element and app state for one Enter attempt. Every field is public
 * and stays null until set, and toString lists all of them in declaration order on one line for
 * logging.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.report;

/** Diagnostic snapshot collected for an Enter attempt. */
public final class DiagnosisBundle {

    /**
     * Boxed Booleans default to null, so a check that was never recorded prints as null instead of
     * false.
     */
    public Boolean stale;
    public Boolean enabled;
    public Boolean hittable;
    public Boolean secureField;
    public String elementType;
    public Boolean editable;
    public String existingText;      // value before editing
    public String finalText;         // value after editing
    public String verifyOutcome;
    public String appState;
    public String context;
    public String lastException;

    @Override
    public String toString() {
        return "DiagnosisBundle{stale=" + stale + ", enabled=" + enabled + ", hittable=" + hittable + ", secureField=" + secureField
                + ", elementType=" + elementType + ", editable=" + editable + ", existingText=" + existingText + ", finalText=" + finalText
                + ", verifyOutcome=" + verifyOutcome + ", appState=" + appState + ", context=" + context + ", lastException=" + lastException + '}';
    }
}
