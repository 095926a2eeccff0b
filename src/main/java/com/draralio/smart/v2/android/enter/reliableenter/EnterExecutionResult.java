/*
 * Immutable outcome of an Enter run, built only through its two factories. A success carries a
 * message; a failure carries a reason and optional diagnostics.
 */
package com.draralio.smart.v2.android.enter.reliableenter;

import com.draralio.smart.v2.SmartActionOutcome;

/**
 * Raw result of the Enter engine.
 *
 * <p>Factory methods: {@link #success(String)},
 * {@link #failed(String, String)}.
 */
public final class EnterExecutionResult implements SmartActionOutcome {

    private final boolean success;
    private final String message;
    private final String diagnostics;

    private EnterExecutionResult(boolean success, String message, String diagnostics) {
        this.success = success;
        this.message = message;
        this.diagnostics = diagnostics;
    }

    public static EnterExecutionResult success(String message) {
        // A success never carries diagnostics, so diagnostics() returns null here.
        return new EnterExecutionResult(true, message, null);
    }

    /**
     * The reason is stored as the message, so message() works the same way for both outcomes.
     */
    public static EnterExecutionResult failed(String reason, String diagnostics) {
        return new EnterExecutionResult(false, reason, diagnostics);
    }

    public boolean isSuccess() { return success; }
    public String message() { return message; }
    public String diagnostics() { return diagnostics; }
}
