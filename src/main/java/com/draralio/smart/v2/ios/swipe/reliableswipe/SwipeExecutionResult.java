/*
 * Immutable outcome of a reliable-swipe run, built only through the two factories: success carries
 * a message and no diagnostics, while failed carries a message plus diagnostics, which the engine
 * fills with the strategy-attempts path.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe;

import com.draralio.smart.v2.SmartActionOutcome;

/** Outcome of a reliable-swipe execution. */
public final class SwipeExecutionResult implements SmartActionOutcome {

    private final boolean success;
    private final String message;
    /**
     * Null on every success result; only the failed factory sets it.
     */
    private final String diagnostics;

    private SwipeExecutionResult(boolean success, String message, String diagnostics) {
        this.success = success;
        this.message = message;
        this.diagnostics = diagnostics;
    }

    public static SwipeExecutionResult success(String message) {
        return new SwipeExecutionResult(true, message, null);
    }

    public static SwipeExecutionResult failed(String message, String diagnostics) {
        return new SwipeExecutionResult(false, message, diagnostics);
    }

    @Override public boolean isSuccess() { return success; }
    @Override public String message() { return message; }
    @Override public String diagnostics() { return diagnostics; }
}
