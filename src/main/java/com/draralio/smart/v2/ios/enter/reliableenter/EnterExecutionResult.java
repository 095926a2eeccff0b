package com.draralio.smart.v2.ios.enter.reliableenter;

import com.draralio.smart.v2.SmartActionOutcome;

/**
 * Immutable result of an iOS Enter action: success or failure, a message, and diagnostics
 * (failures only). Built through the success/failed factory methods.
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
        // Successes carry null diagnostics, so callers reading diagnostics() must handle null.
        return new EnterExecutionResult(true, message, null);
    }

    /**
     * Neither factory checks its arguments; null values are stored as given.
     */
    public static EnterExecutionResult failed(String message, String diagnostics) {
        return new EnterExecutionResult(false, message, diagnostics);
    }

    @Override public boolean isSuccess()      { return success; }
    @Override public String message()         { return message; }
    @Override public String diagnostics()     { return diagnostics; }
}
