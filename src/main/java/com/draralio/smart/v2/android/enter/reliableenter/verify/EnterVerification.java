package com.draralio.smart.v2.android.enter.reliableenter.verify;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;

/**
 * Shared strict verification primitives for the entered value.
 */
public final class EnterVerification {

    private EnterVerification() {}

    /** Strict match (ignoring case): actual equals the typed value or existing text followed by it. */
    public static boolean strictMatch(String existingText, String expectedTyped, String actualText) {
        // A missing live value never matches, even when nothing was expected.
        if (actualText == null) {
            return false;
        }
        String expected = expectedTyped == null ? "" : expectedTyped;
        String existing = existingText == null ? "" : existingText;
        // Example: with existing "ab" and typed "CD", both "cd" and "ABcd" match, but "abX" does
        // not.
        return actualText.equalsIgnoreCase(expected) || actualText.equalsIgnoreCase(existing + expected);
    }

    /** Poll the live value against the match rule until the deadline. */
    public static boolean pollForMatch(EnterDiagnosisContext ctx) {
        long deadline = System.currentTimeMillis() + ctx.cfg.verifyPollTimeout.toMillis();
        // Each pass sleeps before it reads. With a positive timeout at least one read happens,
        // even when the interval is longer. With a zero timeout nothing is read and the result is
        // false.
        while (System.currentTimeMillis() < deadline) {
            ctx.sleep(ctx.cfg.verifyPollInterval);
            String actual = AndroidOps.getValue(ctx.target.current());
            // Updated on every read, so a failed poll still leaves the last observed value for
            // diagnosis.
            ctx.finalText = actual;
            if (strictMatch(ctx.existingText, ctx.typedValue, actual)) {
                return true;
            }
        }
        return false;
    }
}
