/*
 * Runs a four-step recovery for an element whose enabled check returns false, trying the steps in
 * order and stopping at the first that reports success. All steps share one DiagnosisContext for
 * the element, driver, config, logger and reporter, and step 2 calls tryFind before it reads
 * ctx.element() again. The first two steps tap only once the enabled check passes. The last two
 * tap without checking it and report the tap as a workaround. Exceptions in steps three and four
 * are recorded on the context and never propagate.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.disabled;

import com.draralio.smart.v2.ios.tap.reliabletap.AppiumOps;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.report.ReportEvent;

import org.openqa.selenium.Rectangle;

/** Recovers when the element's enabled trait stays false. */
public final class DisabledSubBranch {

    private DisabledSubBranch() {
    }

    /**
     * The if-chain short-circuits, so a step runs only when every earlier one returned false.
     * RESOLVED means some step tapped or issued a tap; UNRESOLVED means all four failed or were
     * skipped.
     */
    public static Outcome run(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap[tap.disabled]: enabled flag is false, entering disabled sub-branch");
        if (pollUntilEnabled(ctx))      return Outcome.RESOLVED;
        if (reResolveAndTap(ctx))       return Outcome.RESOLVED;
        if (tapByElementId(ctx))        return Outcome.RESOLVED;
        if (tapByCoordinates(ctx))      return Outcome.RESOLVED;
        ctx.logger.warn(
                "ReliableTap[tap.disabled]: all disabled-branch steps failed, element looks genuinely disabled, moving to next step");
        return Outcome.UNRESOLVED;
    }

    // 1. Polls the enabled flag until it turns true or the poll window closes.
    private static boolean pollUntilEnabled(DiagnosisContext ctx) {
        // Wall-clock deadline. With a 3000 ms total and a 500 ms interval, the flag is checked
        // about six times before the loop exits; a zero total skips the loop entirely.
        long deadline = System.currentTimeMillis() + ctx.cfg.waits.disabledPollTotal.toMillis();
        while (System.currentTimeMillis() < deadline) {
            if (AppiumOps.isEnabled(ctx.element())) {
                ctx.logger.info(
                        "ReliableTap[tap.disabled] step 1: enabled flag flipped true, tapping normally");
                // A failed tap here returns false at once instead of polling again, so control
                // passes to step 2.
                if (ctx.tryTap()) {
                    ctx.logger.info(
                            "ReliableTap[tap.disabled] step 1: tap succeeded, ending recovery");
                    return true;
                }
                ctx.logger.warn(
                        "ReliableTap[tap.disabled] step 1: tap failed after flag flipped, continuing to step 2");
                return false;
            }
            // The sleep happens only after a false check, so a flag that is already true is tapped
            // without delay.
            ctx.sleep(ctx.cfg.waits.disabledPollInterval);
        }
        ctx.logger.info(
                "ReliableTap[tap.disabled] step 1: flag stayed false within "
                        + ctx.cfg.waits.disabledPollTotal.toMillis()
                        + "ms, continuing to step 2");
        return false;
    }

    // 2. Re-resolves the locator and re-checks enabled on a fresh snapshot.
    private static boolean reResolveAndTap(DiagnosisContext ctx) {
        ctx.logger.info(
                "ReliableTap[tap.disabled] step 2: re-resolving locator to refresh the enabled flag");
        // If tryFind fails, && short-circuits and isEnabled is not called on the old element.
        if (ctx.tryFind() && AppiumOps.isEnabled(ctx.element())) {
            ctx.logger.info(
                    "ReliableTap[tap.disabled] step 2: fresh snapshot reports enabled, tapping normally");
            if (ctx.tryTap()) {
                ctx.logger.info(
                        "ReliableTap[tap.disabled] step 2: tap succeeded, ending recovery");
                return true;
            }
            ctx.logger.warn(
                    "ReliableTap[tap.disabled] step 2: tap failed after re-resolve, continuing to step 3");
            return false;
        }
        ctx.logger.info(
                "ReliableTap[tap.disabled] step 2: still disabled after re-resolve, continuing to step 3");
        return false;
    }

    // 3. Taps by element id, which bypasses the enabled trait.
    private static boolean tapByElementId(DiagnosisContext ctx) {
        ctx.logger.info(
                "ReliableTap[tap.disabled] step 3: tapping by element id to skip the enabled trait");
        try {
            // Success means only that this call returned without throwing; nothing here checks the
            // element afterwards.
            AppiumOps.tapByElementId(ctx.driver, ctx.element());
            ctx.reporter.workaround(new ReportEvent("tap.disabled", "elementId-tap",
                    "skipped enabled trait"));
            ctx.logger.info(
                    "ReliableTap[tap.disabled] step 3: element-id tap issued, ending recovery as success");
            return true;
        } catch (Exception e) {
            ctx.record(e);
            ctx.logger.warn(
                    "ReliableTap[tap.disabled] step 3: element-id tap failed, continuing to step 4 - "
                            + e.getMessage());
            return false;
        }
    }

    // 4. Taps the element centre by coordinates as a last resort.
    private static boolean tapByCoordinates(DiagnosisContext ctx) {
        // When the switch is off, step 4 returns false without touching the element, so run ends
        // UNRESOLVED.
        if (!ctx.cfg.coordinateFallbackEnabled) {
            ctx.logger.info(
                    "ReliableTap[tap.disabled] step 4: coordinate fallback disabled by config, skipping");
            return false;
        }
        try {
            Rectangle r = AppiumOps.rect(ctx.element());
            // Integer centre, rounding down: a rect at x=10 with width=45 gives 10 + 22 = 32.
            int x = r.getX() + r.getWidth() / 2;
            int y = r.getY() + r.getHeight() / 2;
            ctx.logger.info(
                    "ReliableTap[tap.disabled] step 4: tapping by coordinates at " + x + "," + y
                            + " as last resort");
            AppiumOps.tapByCoordinates(ctx.driver, x, y);
            ctx.reporter.workaround(new ReportEvent("tap.disabled", "coordinate-tap",
                    "last resort"));
            ctx.logger.info(
                    "ReliableTap[tap.disabled] step 4: coordinate tap issued, ending recovery as success");
            return true;
        } catch (Exception e) {
            ctx.record(e);
            ctx.logger.warn(
                    "ReliableTap[tap.disabled] step 4: coordinate tap failed - " + e.getMessage());
            return false;
        }
    }
}
