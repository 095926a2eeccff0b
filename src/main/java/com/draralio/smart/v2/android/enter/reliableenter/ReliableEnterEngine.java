package com.draralio.smart.v2.android.enter.reliableenter;

import com.draralio.smart.v2.android.enter.reliableenter.config.EnterRecoveryConfig;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Ladder;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.find.FindDiagnosisLadder;
import com.draralio.smart.v2.android.enter.reliableenter.recovery.RecoveryLadder;
import com.draralio.smart.v2.android.enter.reliableenter.report.Reporter;
import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;

import io.appium.java_client.android.AndroidDriver;

import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Drives the ReliableEnter ladders in two phases: the find ladder produces a located element; a single happy-path
 * attempt then tries to enter data; only if that does not confirm do we enter the recovery ladder.
 */
public final class ReliableEnterEngine {

    private final AndroidDriver driver;
    private final EnterTarget target;
    private final EnterRecoveryConfig cfg;
    private final Reporter reporter;
    private final Logger logger;

    private final Ladder findLadder = FindDiagnosisLadder.build();
    private final Ladder recoveryLadder = RecoveryLadder.build();

    public ReliableEnterEngine(AndroidDriver driver, EnterTarget target, EnterRecoveryConfig cfg, Logger logger) {
        this.driver = driver;
        this.target = target;
        this.cfg = cfg;
        this.logger = logger;
        // The event-reporting flag is read once here, so changing cfg.reportEvents after
        // construction does not affect this engine's reporter.
        this.reporter = new Reporter(logger, cfg.reportEvents);
    }

    public EnterExecutionResult enter(String testData, boolean maskTestData) {
        long overallStart = System.currentTimeMillis();
        logger.info("ReliableEnter(Android): starting for {}", target.describe());
        EnterDiagnosisContext ctx = new EnterDiagnosisContext(driver, target, cfg, reporter, logger);
        // The value is set before the find phase because the find ladder may type it into a
        // WebView input itself and set typeCompleted.
        ctx.typedValue = testData;
        ctx.maskTestData = maskTestData;

        // Phase 1 - find. A missing element is a hard failure.
        long t = System.currentTimeMillis();
        boolean found = findElement(ctx);
        logger.info("ReliableEnter(Android): [stage] find took {} ms (resolved={})", System.currentTimeMillis() - t, found);
        if (!found) {
            return EnterExecutionResult.failed("Element not found: " + target.describe(), ctx.bundle.toString());
        }
        // The find ladder already delivered the value into a WebView input, so the native happy-path is skipped.
        if (ctx.typeCompleted) {
            logger.info("ReliableEnter(Android): entry completed during find recovery, skipping the native happy-path entry");
            ctx.mark("enter:webView");
            return decorate(EnterExecutionResult.success("Entered data into element " + target.describe() + " (in WebView)"), ctx, overallStart);
        }

        // Phase 2 - enter: one happy-path attempt, then recovery if it could not confirm.
        t = System.currentTimeMillis();
        EnterExecutionResult result = enterAndValidate(ctx);
        logger.info("ReliableEnter(Android): [stage] entry took {} ms (success={})", System.currentTimeMillis() - t, result.isSuccess());
        return decorate(result, ctx, overallStart);
    }

    /** Appends the per-rung path and total duration to a successful result. */
    private EnterExecutionResult decorate(EnterExecutionResult result, EnterDiagnosisContext ctx, long overallStart) {
        // Failures come back unchanged, so only successes carry the path trail and total time.
        if (!result.isSuccess()) {
            return result;
        }
        long total = System.currentTimeMillis() - overallStart;
        // For example, "Entered data into element X\npath:\n<trail>\ntotal 840ms".
        String message = result.message() + "\npath:\n" + ctx.pathSummary() + "\ntotal " + total + "ms";
        return EnterExecutionResult.success(message);
    }

    // -- Phase 1: find -----------------------------------------------------

    private boolean findElement(EnterDiagnosisContext ctx) {
        logger.info("ReliableEnter(Android): > findElement: attempting initial resolve of {}", target.describe());
        long t = System.currentTimeMillis();
        try {
            // Any exception from the first resolve sends the engine into the find ladder, not just
            // element-not-found.
            target.resolve();
            long ms = System.currentTimeMillis() - t;
            logger.info("ReliableEnter(Android): < findElement: resolved on first attempt, no find recovery needed");
            ctx.mark("find:direct " + ms + "ms");
            return true;
        } catch (Exception e) {
            ctx.record(e);
            logger.warn("ReliableEnter(Android): could not resolve {} - {}", target.describe(), e.getMessage());
            logger.info("ReliableEnter(Android): > entering FIND ladder (recovery) for {}", target.describe());
            long lt = System.currentTimeMillis();
            Outcome outcome = findLadder.climb(ctx);
            logger.info("ReliableEnter(Android): < FIND ladder took {} ms (outcome={})", System.currentTimeMillis() - lt, outcome);
            ctx.mark("find:recovery=" + outcome);
            // Only RESOLVED counts as found; every other ladder outcome becomes the hard "Element
            // not found" failure.
            return outcome == Outcome.RESOLVED;
        }
    }

    // -- Phase 2: happy-path enter ----------------------------------------

    private EnterExecutionResult enterAndValidate(EnterDiagnosisContext ctx) {
        try {
            long t = System.currentTimeMillis();
            ctx.existingText = AndroidOps.getValue(target.current());
            // If the returned text is exactly the element's placeholder/hint, treat the field as empty.
            if (!ctx.existingText.isEmpty()) {
                String placeholder = AndroidOps.getPlaceholder(target.current());
                // The match is exact and case-sensitive. A null placeholder leaves the text as
                // read.
                if (placeholder != null && placeholder.equals(ctx.existingText)) {
                    ctx.existingText = "";
                }
            }
            ctx.detectMaskedValue(ctx.existingText);
            // Recorded in the step bundle the same way the report shows precheck.
            ctx.bundle.existingText = ctx.displayValue(ctx.existingText);
            long ms = System.currentTimeMillis() - t;
            logger.info("ReliableEnter(Android): [stage] pre-entry snapshot took {} ms -> \"{}\"", ms, ctx.displayValue(ctx.existingText));
            ctx.mark("preSnapshot " + ms + "ms");

            t = System.currentTimeMillis();
            AndroidOps.sendKeysPlain(target.current(), ctx.typedValue);
            ms = System.currentTimeMillis() - t;
            logger.info("ReliableEnter(Android): [stage] sendKeys took {} ms", ms);
            ctx.mark("sendKeys " + ms + "ms");

            t = System.currentTimeMillis();
            boolean verified = ctx.verifyAfterType();
            ms = System.currentTimeMillis() - t;
            logger.info("ReliableEnter(Android): [stage] post-entry snapshot + validate took {} ms (verified={})", ms, verified);
            if (verified) {
                ctx.mark("enter:happyPath");
                logger.info("ReliableEnter(Android): < enterAndValidate: happy-path entry verified, no recovery needed");
                return EnterExecutionResult.success(entrySummary(ctx, ""));
            }
            logger.warn("ReliableEnter(Android): happy-path entry did not verify (final=\"{}\")", ctx.displayValue(ctx.finalText));
            // The reason must not start with "entry threw: ", or failureSummary would report it as
            // a thrown error instead of a mismatch.
            return runRecovery(ctx, "validate() mismatch");
        } catch (Exception e) {
            ctx.record(e);
            logger.warn("ReliableEnter(Android): happy-path entry threw on {} - {}", target.describe(), e.getMessage());
            // This prefix must stay identical to threwPrefix in failureSummary, which strips it to
            // tell the two failure kinds apart.
            return runRecovery(ctx, "entry threw: " + e.getMessage());
        }
    }

    // -- Recovery (enter-only) --------------------------------------------

    private EnterExecutionResult runRecovery(EnterDiagnosisContext ctx, String reason) {
        logger.info("ReliableEnter(Android): > entering RECOVERY ladder for {} (reason: {})", target.describe(), reason);
        long t = System.currentTimeMillis();
        Outcome outcome = recoveryLadder.climb(ctx);
        logger.info("ReliableEnter(Android): < RECOVERY ladder took {} ms (outcome={})", System.currentTimeMillis() - t, outcome);
        ctx.mark("recovery=" + outcome);
        // Only RESOLVED is a success; any other outcome produces the failure message with the
        // bundle attached.
        if (outcome == Outcome.RESOLVED) {
            return EnterExecutionResult.success(entrySummary(ctx, " (after recovery)"));
        }
        // Failure reason plus the per-method breakdown from the path trail.
        String message = failureSummary(ctx, reason) + methodBreakdown(ctx);
        return EnterExecutionResult.failed(message, ctx.bundle.toString());
    }

    private String entrySummary(EnterDiagnosisContext ctx, String suffix) {
        return "Entered data into element " + target.describe() + suffix
                + "\nprecheck: \"" + ctx.displayValue(ctx.existingText) + "\""
                + "\npostcheck: \"" + ctx.displayValue(ctx.finalText) + "\"";
    }

    /**
     * Client-facing failure message that distinguishes the two ways entry can fail and, on a value mismatch, says why.
     * A mismatch includes what was typed and what the field shows; if the located element is not an editable field,
     * the message points at that as a likely cause.
     */
    private String failureSummary(EnterDiagnosisContext ctx, String reason) {
        final String threwPrefix = "entry threw: ";
        if (reason.startsWith(threwPrefix)) {
            return "Could not enter data into " + target.describe() + ": " + reason.substring(threwPrefix.length());
        }
        String summary = "The value entered into " + target.describe() + " did not match what was typed"
                + " (typed \"" + ctx.displayValue(ctx.typedValue) + "\", field shows \"" + ctx.displayValue(ctx.finalText) + "\")."
                + " The field may enforce a length limit, formatting, or validation that altered the value.";
        // Make sure the element type is known before checking editability.
        if (ctx.bundle.editable == null) {
            ctx.captureElementType();
        }
        // Boolean.FALSE.equals keeps null (unknown) from being treated as not editable.
        if (Boolean.FALSE.equals(ctx.bundle.editable)) {
            summary += " Element type is \"" + ctx.bundle.elementType + "\", which does not look like an editable field"
                    + " (expected a class ending in EditText) \u2014 check whether the test step's locator is targeting a"
                    + " label instead of the actual input field.";
        }
        return summary;
    }

    /** The recovery rungs whose per-attempt method is worth reporting. */
    private static final List<String> RECOVERY_RUNG_IDS = List.of(
            "enter.clickEnterFocused", "enter.tapToFocus", "enter.relocate",
            "enter.w3cActions", "enter.charByChar", "enter.systemKeypad");

    /**
     * Builds a per-method breakdown from the recorded path: picks out the recovery rung entries and numbers them in
     * the order tried, each with the outcome found between its parentheses.
     */
    private String methodBreakdown(EnterDiagnosisContext ctx) {
        StringBuilder sb = new StringBuilder();
        // Numbering counts only the listed rungs, starting at 1, in path order.
        int methodNumber = 0;
        for (String segment : ctx.path) {
            int spaceIdx = segment.indexOf(' ');
            // Segments without a space, such as "enter:webView", are skipped.
            if (spaceIdx < 0) {
                continue;
            }
            String rungId = segment.substring(0, spaceIdx);
            if (!RECOVERY_RUNG_IDS.contains(rungId)) {
                continue;
            }
            // Pull out the outcome between the parentheses.
            int parenStart = segment.indexOf('(');
            // When parenStart is -1, indexOf starts from 0, so the parenStart >= 0 check is what
            // rejects a segment with no "(". For example, "enter.relocate x (FAILED)" gives
            // "Method 1 (enter.relocate) - FAILED".
            int parenEnd = segment.indexOf(')', parenStart);
            String outcome = (parenStart >= 0 && parenEnd > parenStart) ? segment.substring(parenStart + 1, parenEnd) : "UNKNOWN";
            methodNumber++;
            sb.append("\nMethod ").append(methodNumber).append(" (").append(rungId).append(") - ").append(outcome);
        }
        return sb.toString();
    }
}
