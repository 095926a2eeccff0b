package com.draralio.smart.v2.ios.enter.reliableenter.verify;

import com.draralio.smart.v2.ios.enter.reliableenter.EnterOps;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;

/**
 * Strict-match verification for the Enter action. Verification is <b>read-only</b> and bounded by
 * {@code verifyPollTimeout}.
 */
public final class EnterVerification {

    private EnterVerification() {}

    /**
     * Strict match: the committed value equals the typed string, or the pre-existing text followed by the typed
     * string, both case-insensitive. A null actual value never matches.
     */
    public static boolean strictMatch(String existingText, String expectedTyped, String actualText) {
        if (actualText == null) return false;
        // A null typed value counts as empty. It then matches an empty field, or one still equal
        // to the pre-existing text.
        String expected = expectedTyped == null ? "" : expectedTyped;
        String existing = existingText == null ? "" : existingText;
        // Example: existing "ab", typed "c" matches "C" or "ABC" but not "abcc" or "cab".
        return actualText.equalsIgnoreCase(expected) || actualText.equalsIgnoreCase(existing + expected);
    }

    /**
     * Bounded poll: re-read the field value until it strictly matches or {@code verifyPollTimeout} elapses. Returns
     * true on match. Read-only.
     */
    public static boolean pollForMatch(EnterDiagnosisContext ctx) {
        long deadline = System.currentTimeMillis() + ctx.cfg.verifyPollTimeout.toMillis();
        // A zero or negative timeout skips the loop and returns false without reading the field.
        // The last read may finish after the deadline.
        while (System.currentTimeMillis() < deadline) {
            // Sleeps before each read, including the first.
            ctx.sleep(ctx.cfg.verifyPollInterval);
            String current = EnterOps.getValue(ctx.target.current());
            // Keeps the last value read even on timeout, so the diagnosis shows what the field
            // held.
            ctx.finalText = current;
            if (strictMatch(ctx.existingText, ctx.typedValue, current)) return true;
        }
        return false;
    }
}
