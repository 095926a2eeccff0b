package com.draralio.smart.v2;

/**
 * Contract for the result of a v2 smart action: success flag, message
 * and optional diagnostics.
 */
public interface SmartActionOutcome {
    boolean isSuccess();
    String message();
    /**
     * May be null; EnterExecutionResult.success leaves it unset.
     */
    String diagnostics();
}
