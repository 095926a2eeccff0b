package com.draralio.smart.v2.android.tap.reliabletap;

import com.draralio.smart.v2.SmartActionOutcome;

/**
 * Outcome of a reliable tap: whether the tap succeeded, a message describing
 * what happened, and a diagnostic bundle on failure. The engine returns this
 * structured result instead of throwing.
 */
public final class TapExecutionResult implements SmartActionOutcome {

    private final boolean success;
    private final String message;
    private final String diagnostics;

    /**
     * Private, so instances come only from success() and failed().
     */
    private TapExecutionResult(boolean success, String message, String diagnostics) {
        this.success = success;
        this.message = message;
        this.diagnostics = diagnostics;
    }

    public static TapExecutionResult success(String message) {
        // Success always has null diagnostics, so callers reading diagnostics() must handle null.
        return new TapExecutionResult(true, message, null);
    }

    /**
     * Failures carry whatever bundle text the caller passes; the engine passes
     * ctx.bundle.toString().
     */
    public static TapExecutionResult failed(String message, String diagnostics) {
        return new TapExecutionResult(false, message, diagnostics);
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String message() {
        return message;
    }

    @Override
    public String diagnostics() {
        return diagnostics;
    }
}
