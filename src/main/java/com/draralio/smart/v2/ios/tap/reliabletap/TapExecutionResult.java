package com.draralio.smart.v2.ios.tap.reliabletap;

import com.draralio.smart.v2.SmartActionOutcome;

/**
 * The result of one reliable tap. A SUCCESSFUL tap's message is enriched by the engine with
 * provenance + timing (the element rect, the path taken, and the total duration); a failed tap
 * carries the engine's diagnostics bundle in {@code diagnostics}.
 */
public final class TapExecutionResult implements SmartActionOutcome {

    /**
     * Immutable: every field is final and set only through the two factories.
     */
    private final boolean success;
    private final String message;
    private final String diagnostics;

    private TapExecutionResult(boolean success, String message, String diagnostics) {
        this.success = success;
        this.message = message;
        this.diagnostics = diagnostics;
    }

    public static TapExecutionResult success(String message) {
        // Success always has null diagnostics, so callers must not assume diagnostics() is
        // non-null.
        return new TapExecutionResult(true, message, null);
    }

    public static TapExecutionResult failed(String message, String diagnostics) {
        // The message and diagnostics are stored exactly as given.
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
