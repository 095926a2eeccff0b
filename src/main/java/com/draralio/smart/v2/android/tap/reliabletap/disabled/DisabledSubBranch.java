/*
 * Recovers a tap on an element whose enabled flag reads false by trying four steps in a fixed
 * order and stopping at the first that succeeds. The steps are: poll the flag, re-resolve the
 * locator, tap by element id, and tap at the element's centre coordinates. Every step works
 * through the shared DiagnosisContext, which supplies the element, driver, config, logger,
 * reporter and exception recording. Only steps 3 and 4 skip the normal tap, and each of them files
 * a workaround event when it succeeds.
 */
package com.draralio.smart.v2.android.tap.reliabletap.disabled;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.report.ReportEvent;

import org.openqa.selenium.Rectangle;

/** Steps 1-4 of the disabled element sub-branch. */
public final class DisabledSubBranch {

    /**
     * Only static methods, so the class is never instantiated.
     */
    private DisabledSubBranch() {
    }

    /**
     * Each helper returns true only on a successful tap, so the if-chain short-circuits. The
     * bypass taps in steps 3 and 4 run only after both normal-tap attempts have returned false.
     */
    public static Outcome run(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap(Android)[tap.disabled]: enabled flag is false, entering disabled sub-branch");
        if (pollUntilEnabled(ctx)) {
            return Outcome.RESOLVED;
        }
        if (reResolveAndTap(ctx)) {
            return Outcome.RESOLVED;
        }
        if (tapByElementId(ctx)) {
            return Outcome.RESOLVED;
        }
        if (tapByCoordinates(ctx)) {
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableTap(Android)[tap.disabled]: all disabled-branch steps failed, "
                + "element looks genuinely disabled, moving to next step");
        return Outcome.UNRESOLVED;
    }

    /** Step 1: poll the enabled flag for the configured deadline; tap when it flips true. */
    private static boolean pollUntilEnabled(DiagnosisContext ctx) {
        // The deadline is fixed once from the wall clock. For example, a 2000ms total with a 250ms
        // interval gives about eight flag checks, each followed by a sleep. A zero total skips the
        // loop entirely, so the flag is never read.
        long deadline = System.currentTimeMillis() + ctx.cfg.waits.disabledPollTotal.toMillis();
        while (System.currentTimeMillis() < deadline) {
            if (AndroidOps.isEnabled(ctx.element())) {
                ctx.logger.info("ReliableTap(Android)[tap.disabled] step 1: enabled flag flipped true, tapping normally");
                // A failed tap after the flip ends step 1 at once, and whatever polling time
                // remains goes unused.
                if (ctx.tryTap()) {
                    ctx.logger.info("ReliableTap(Android)[tap.disabled] step 1: tap succeeded, ending recovery");
                    return true;
                }
                ctx.logger.warn("ReliableTap(Android)[tap.disabled] step 1: tap failed after flag flipped, "
                        + "continuing to step 2");
                return false;
            }
            ctx.sleep(ctx.cfg.waits.disabledPollInterval);
        }
        ctx.logger.info("ReliableTap(Android)[tap.disabled] step 1: flag stayed false within "
                + ctx.cfg.waits.disabledPollTotal.toMillis() + "ms, continuing to step 2");
        return false;
    }

    /** Step 2: re-resolve the locator fresh and tap if now reported enabled. */
    private static boolean reResolveAndTap(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap(Android)[tap.disabled] step 2: re-resolving locator to refresh the enabled flag");
        // Because of the &&, the enabled flag is read only when the fresh lookup succeeded; a
        // failed find falls through to the still-disabled branch.
        if (ctx.tryFind() && AndroidOps.isEnabled(ctx.element())) {
            ctx.logger.info("ReliableTap(Android)[tap.disabled] step 2: fresh snapshot reports enabled, tapping normally");
            if (ctx.tryTap()) {
                ctx.logger.info("ReliableTap(Android)[tap.disabled] step 2: tap succeeded, ending recovery");
                return true;
            }
            ctx.logger.warn("ReliableTap(Android)[tap.disabled] step 2: tap failed after re-resolve, "
                    + "continuing to step 3");
            return false;
        }
        ctx.logger.info("ReliableTap(Android)[tap.disabled] step 2: still disabled after re-resolve, "
                + "continuing to step 3");
        return false;
    }

    /** Step 3: tap by element id, skipping the enabled-trait check. */
    private static boolean tapByElementId(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap(Android)[tap.disabled] step 3: tapping by element id to skip the enabled trait");
        try {
            // Success here means only that the call returned without throwing; the app's response
            // to the tap is not checked.
            AndroidOps.tapByElementId(ctx.driver, ctx.element());
            // The workaround event is created only after the tap call returns, and Reporter writes
            // it out only when its enabled flag is set.
            ctx.reporter.workaround(new ReportEvent("tap.disabled", "elementId-tap",
                    "skipped enabled trait"));
            ctx.logger.info("ReliableTap(Android)[tap.disabled] step 3: element-id tap issued, "
                    + "ending recovery as success");
            return true;
        } catch (Exception e) {
            // The exception is handed to the context before logging, and the method returns false
            // so that step 4 still runs.
            ctx.record(e);
            ctx.logger.warn("ReliableTap(Android)[tap.disabled] step 3: element-id tap failed, "
                    + "continuing to step 4 - " + e.getMessage());
            return false;
        }
    }

    /** Step 4 (last resort): tap by raw coordinates, gated by config. */
    private static boolean tapByCoordinates(DiagnosisContext ctx) {
        // When the config flag is off, step 4 is a no-op and run returns UNRESOLVED.
        if (!ctx.cfg.coordinateFallbackEnabled) {
            ctx.logger.info("ReliableTap(Android)[tap.disabled] step 4: coordinate fallback disabled by config, skipping");
            return false;
        }
        try {
            Rectangle r = AndroidOps.rect(ctx.element());
            // Integer division rounds the centre down: x=100 and width=51 give 100+25=125.
            int centreX = r.getX() + r.getWidth() / 2;
            int centreY = r.getY() + r.getHeight() / 2;
            ctx.logger.info("ReliableTap(Android)[tap.disabled] step 4: tapping by coordinates at "
                    + centreX + "," + centreY + " as last resort");
            AndroidOps.tapByCoordinates(ctx.driver, centreX, centreY);
            ctx.reporter.workaround(new ReportEvent("tap.disabled", "coordinate-tap", "last resort"));
            ctx.logger.info("ReliableTap(Android)[tap.disabled] step 4: coordinate tap issued, "
                    + "ending recovery as success");
            return true;
        } catch (Exception e) {
            // A failure here is the last chance, so run then logs the warning and returns
            // UNRESOLVED.
            ctx.record(e);
            ctx.logger.warn("ReliableTap(Android)[tap.disabled] step 4: coordinate tap failed - " + e.getMessage());
            return false;
        }
    }
}
