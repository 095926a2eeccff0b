package com.draralio.smart.v2.android.tap.reliabletap;

import com.draralio.smart.v2.android.tap.reliabletap.config.RecoveryConfig;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Ladder;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.find.FindDiagnosisLadder;
import com.draralio.smart.v2.android.tap.reliabletap.report.Reporter;
import com.draralio.smart.v2.android.tap.reliabletap.tap.TapDiagnosisLadder;

import io.appium.java_client.android.AndroidDriver;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebElement;

public final class ReliableTapEngine {

    private final AndroidDriver driver;
    private final TapTarget target;
    private final RecoveryConfig cfg;
    private final Reporter reporter;
    private final Logger logger;
    /**
     * Both ladders are built once per engine and are climbed again on every tap() call of this
     * instance.
     */
    private final Ladder findLadder = FindDiagnosisLadder.build();
    private final Ladder tapLadder = TapDiagnosisLadder.build();

    public ReliableTapEngine(AndroidDriver driver,
                             TapTarget target,
                             RecoveryConfig cfg,
                             Logger logger) {
        this.driver = driver;
        this.target = target;
        this.cfg = cfg;
        this.logger = logger;
        this.reporter = new Reporter(logger, cfg.reportEvents);
    }

    /**
     * Runs the reliable tap and reports the outcome INSTEAD of throwing:
     * a successful tap returns success with details (rect, timings, attributes),
     * a failure returns failure with diagnostics. Callers decide whether to throw.
     */
    public TapExecutionResult tap() {
        // Start of the whole run; decorate() turns it into the "total" figure, so it spans find,
        // keyboard gate, settle and tap.
        long overallStart = System.currentTimeMillis();
        logger.info("ReliableTap(Android): starting for " + target.describe());
        DiagnosisContext ctx = new DiagnosisContext(driver, target, cfg, reporter, logger);

        /**
         * Flow:
         *   1. findElement  — direct resolve; on failure the FIND diagnosis
         *      ladder recovers. If the ladder already tapped the element,
         *      the tap is done.
         *   2. settleBeforeTap — tune quiet-settle timeouts and poll the page
         *      source until the screen stops changing; proceed when quiet or
         *      when the settle deadline elapses.
         *   3. tapElement    — HAPPY PATH: wait until the element is visible &
         *      enabled, then tap via the configured engine. On TAP-stage
         *      failure the TAP diagnosis ladder runs at most once. */
        long t = System.currentTimeMillis();
        boolean found = findElement(ctx);
        logger.info("ReliableTap(Android): [stage] find took {} ms (resolved={})", System.currentTimeMillis() - t, found);
        // A failed find returns a failure carrying the diagnostic bundle rather than throwing, and
        // skips all later stages.
        if (!found) {
            logTapFailure("element not found: " + target.describe());
            return TapExecutionResult.failed(
                    "Element not found: " + target.describe(), ctx.bundle.toString());
        }
        // The tap was already performed during find recovery, so skip the
        // native tap stages and succeed.
        if (ctx.tapCompleted) {
            logger.info("ReliableTap(Android): tap completed during find recovery, skipping the native tap");
            // Returning here keeps the keyboard gate, settle and native tap from running, so the
            // element is not tapped a second time.
            ctx.mark("tap:webView");
            return decorate(
                    TapExecutionResult.success("Tapped element " + target.describe() + " (in WebView)"),
                    ctx, overallStart);
        }

        t = System.currentTimeMillis();
        // A keyboard-gate error is recorded and does not stop the tap; the tap stage and its
        // ladder still run.
        try {
            dismissKeyboardIfCoveringTarget(ctx);
        } catch (Exception e) {
            ctx.record(e); // e.g. a handle gone stale since the find: the tap and its recovery deal with it
        }
        logger.info("ReliableTap(Android): [stage] keyboard-gate took {} ms", System.currentTimeMillis() - t);
        // Settle the screen so the tap lands on a stable layout.
        t = System.currentTimeMillis();
        // Runs after any keyboard dismissal, since hiding the keyboard changes the layout that
        // settle waits out.
        settleBeforeTap(ctx);
        logger.info("ReliableTap(Android): [stage] settle took {} ms", System.currentTimeMillis() - t);

        t = System.currentTimeMillis();
        TapExecutionResult result = tapElement(ctx);
        logger.info("ReliableTap(Android): [stage] tap took {} ms (success={})", System.currentTimeMillis() - t, result.isSuccess());
        return decorate(result, ctx, overallStart);
    }

    /** Appends rect / attributes / path / total-time to a successful result.
     *  Failures pass through unchanged. */
    private TapExecutionResult decorate(TapExecutionResult result,
                                        DiagnosisContext ctx,
                                        long overallStart) {
        // Failures keep their original message and diagnostics; only successes gain the rect,
        // attributes, path and total.
        if (!result.isSuccess()) {
            return result;
        }
        long total = System.currentTimeMillis() - overallStart;
        String rectPart = ctx.tappedRect != null ? "\nrect: " + ctx.tappedRect : "";
        String attributesPart = ctx.tappedAttributes != null
                ? "\nattributes: " + ctx.tappedAttributes : "";
        String message = result.message()
                + rectPart
                + attributesPart
                + "\npath:\n" + ctx.pathSummary()
                + "\ntotal " + total + "ms";
        return TapExecutionResult.success(message);
    }

    // Logs why the tap could not be completed.
    private void logTapFailure(String reason) {
        logger.warn("ReliableTap(Android): tap FAILED ({}).", reason);
    }

    /**
     * Dismiss the keyboard ONLY when it is shown AND the target element sits in
     * the bottom keyboard zone. If the target is outside the keyboard zone or the
     * keyboard is not shown, the keyboard is left untouched and the tap proceeds.
     */
    private void dismissKeyboardIfCoveringTarget(DiagnosisContext ctx) {
        if (!cfg.keyboardGateEnabled) {
            logger.info("ReliableTap(Android): keyboard gate disabled, not checking/hiding keyboard before tap");
            return;
        }
        // The zone check comes first, so the keyboard state is queried only when the target could
        // be covered.
        if (!inKeyboardZone(target.current())) {
            logger.info("ReliableTap(Android): target not in keyboard zone, keyboard not hidden before tap");
            return;
        }
        if (AndroidOps.isKeyboardShown(driver)) {
            logger.info("ReliableTap(Android): target in keyboard zone and keyboard shown -> hiding keyboard before tap");
            AndroidOps.dismissKeyboard(driver);
            // Gives the layout time to reflow after the keyboard hides, before settle starts
            // hashing the source.
            ctx.sleep(cfg.waits.keyboardSettle);
            logger.info("ReliableTap(Android): keyboard hidden before tap (settled {} ms)",
                    cfg.waits.keyboardSettle.toMillis());
        } else {
            logger.info("ReliableTap(Android): target in keyboard zone but keyboard not shown, keyboard not hidden before tap");
        }
    }

    /**
     * Tune the quiet-settle waits and let the screen come to rest before the
     * tap. Polls the page source at {@code quietPollInterval} and proceeds as
     * soon as two consecutive polls return the same hash, or
     * {@code quietSettleTimeout} elapses, whichever is first.
     */
    private void settleBeforeTap(DiagnosisContext ctx) {
        if (!cfg.tapSettleEnabled) {
            logger.info("ReliableTap(Android): tap-settle disabled, tapping without waiting for the screen to be quiet");
            return;
        }
        AndroidOps.applyTapSettleSettings(driver,
                cfg.waitForIdleTimeoutSeconds,
                cfg.actionAcknowledgmentTimeoutSeconds);
        // If quietSettleTimeout is zero or negative the loop never runs and the tap proceeds with
        // no poll. Otherwise the wait can exceed the timeout by up to one poll interval plus one
        // source fetch.
        long deadline = System.currentTimeMillis() + cfg.quietSettleTimeout.toMillis();
        int last = AndroidOps.sourceHash(driver);
        int polls = 0;
        while (System.currentTimeMillis() < deadline) {
            ctx.sleep(cfg.quietPollInterval);
            int now = AndroidOps.sourceHash(driver);
            polls++;
            // Quiet means two consecutive polls with equal hashes. With a 2000 ms timeout and a
            // 250 ms interval there are at most about 8 polls.
            if (now == last) {
                logger.info("ReliableTap(Android): screen quiet after {} poll(s), proceeding to tap", polls);
                return;
            }
            last = now;
        }
        logger.info("ReliableTap(Android): screen still changing after {} ms ({} poll(s)); proceeding to tap anyway",
                cfg.quietSettleTimeout.toMillis(), polls);
    }

    /**
     * True if the element's vertical position falls inside the bottom
     * {@code keyboardZonePct} of the screen — where a soft keyboard renders.
     * A null element (unresolved target) returns false: without a known position
     * we do not assume it is covered by the keyboard.
     */
    private boolean inKeyboardZone(WebElement element) {
        if (element == null) {
            return false;
        }
        int screenHeight = AndroidOps.screenSize(driver).getHeight();
        int elementY = element.getLocation().getY();
        // Only the element's top edge is tested. With height 2400 and keyboardZonePct 0.4, zoneTop
        // is 1440: y=1500 is in the zone, while y=1400 is not, even if the element extends below
        // 1440.
        double zoneTop = screenHeight * (1.0 - cfg.keyboardZonePct);
        boolean inZone = elementY >= zoneTop;
        logger.info("ReliableTap(Android): keyboard-zone check -> elementY={}, screenHeight={}, zoneStartsAtY={} ({}% from bottom), inZone={}",
                elementY, screenHeight, (int) zoneTop, (int) (cfg.keyboardZonePct * 100), inZone);
        return inZone;
    }

    private boolean findElement(DiagnosisContext ctx) {
        logger.info("ReliableTap(Android): > findElement: attempting initial resolve of {}", target.describe());
        long t = System.currentTimeMillis();
        try {
            // The returned handle is discarded; later stages read target.current() instead.
            target.resolve();
            long ms = System.currentTimeMillis() - t;
            logger.info("ReliableTap(Android): < findElement: resolved on first attempt, no find recovery needed");
            // The direct-find time goes into the path summary that decorate() appends.
            ctx.mark("find:direct " + ms + "ms");
            return true;
        } catch (Exception e) {
            ctx.record(e);
            logger.warn("ReliableTap(Android): could not resolve " + target.describe() + " - " + e.getMessage());
            logger.info("ReliableTap(Android): > entering FIND ladder (recovery) for {}", target.describe());
            long lt = System.currentTimeMillis();
            Outcome outcome = findLadder.climb(ctx);
            logger.info("ReliableTap(Android): < FIND ladder took {} ms (outcome={})", System.currentTimeMillis() - lt, outcome);
            ctx.mark("find:recovery=" + outcome);
            // Only RESOLVED counts as found; every other ladder outcome makes tap() fail.
            return outcome == Outcome.RESOLVED;
        }
    }

    private TapExecutionResult tapElement(DiagnosisContext ctx) {
        logger.info("ReliableTap(Android): > tapElement: attempting {} (happy path) on {}", cfg.happyPathTap, target.describe());

        // Happy-path tap: the engine selected by cfg.happyPathTap. Waits for the
        // element to be VISIBLE and ENABLED first, then taps. On any throw,
        // hand off to the tap diagnosis ladder (at most once).
        try {
            // The gate sits inside the try, so an exception from it also hands off to the TAP
            // ladder.
            waitUntilVisibleAndEnabled(ctx);
            long t = System.currentTimeMillis();
            String tapDesc;
            switch (cfg.happyPathTap) {
                case LONG_CLICK_GESTURE:
                    AndroidOps.touchAndHoldByElementId(driver, target.current(), cfg.tapHoldMillis);
                    tapDesc = "longClickGesture(" + cfg.tapHoldMillis + "ms)";
                    break;
                case CLICK_GESTURE:
                    AndroidOps.tapByElementId(driver, target.current());
                    tapDesc = "clickGesture(elementId)";
                    break;
                case W3C_DWELL_TAP:
                    AndroidOps.tapByW3cActionsWithDwell(driver, target.current(),
                            cfg.w3cDwellMillis);
                    tapDesc = "w3cDwellTap(" + cfg.w3cDwellMillis + "ms)";
                    break;
                // Any other happyPathTap value falls back to a plain element click.
                default:
                    AndroidOps.tapElement(target.current());
                    tapDesc = "click";
                    break;
            }
            long ms = System.currentTimeMillis() - t;
            logger.info("ReliableTap(Android): happy-path tap [{}] took {} ms", tapDesc, ms);
            ctx.mark("tap:" + tapDesc + " " + ms + "ms");
            logger.info("ReliableTap(Android): < tapElement: happy-path tap succeeded, no tap recovery needed");
            return TapExecutionResult.success("Tapped element " + target.describe());
        } catch (Exception e) {
            ctx.record(e);
            logger.warn("ReliableTap(Android): tap failed on " + target.describe() + " - " + e.getMessage());
            // Tap-stage failure: walk the TAP diagnosis ladder once.
            return runTapRecovery(ctx, "tap threw: " + e.getMessage());
        }
    }

    private TapExecutionResult runTapRecovery(DiagnosisContext ctx, String reason) {
        logger.info("ReliableTap(Android): > entering TAP ladder (recovery) for {} (reason: {})", target.describe(), reason);
        long t = System.currentTimeMillis();
        Outcome outcome = tapLadder.climb(ctx);
        logger.info("ReliableTap(Android): < TAP ladder took {} ms (outcome={})", System.currentTimeMillis() - t, outcome);
        ctx.mark("tap:recovery=" + outcome);
        // Only RESOLVED becomes success; every other outcome returns a failure with the
        // accumulated bundle.
        if (outcome == Outcome.RESOLVED) {
            return TapExecutionResult.success("Tapped element " + target.describe() + " (after recovery)");
        }
        logTapFailure("tap failed on " + target.describe());
        return TapExecutionResult.failed(
                "Tap failed on " + target.describe(), ctx.bundle.toString());
    }

    /**
     * Poll the element until it reports VISIBLE and ENABLED. Proceed as soon
     * as both hold, or anyway once {@code hittableVisibleTimeout} elapses.
     */
    private void waitUntilVisibleAndEnabled(DiagnosisContext ctx) {
        if (!cfg.waitHittableVisibleEnabled) {
            logger.info("ReliableTap(Android): visible/enabled gate disabled, tapping without waiting");
            return;
        }
        long start = System.currentTimeMillis();
        long deadline = start + cfg.hittableVisibleTimeout.toMillis();
        int polls = 0;
        // The state is checked before the deadline is, so there is always at least one poll, even
        // with a zero timeout.
        while (true) {
            WebElement el = target.current();
            boolean visible = AndroidOps.isVisible(el);
            boolean enabled = AndroidOps.isEnabled(el);
            polls++;
            if (visible && enabled) {
                long ms = System.currentTimeMillis() - start;
                logger.info("ReliableTap(Android): element ready (visible=true, enabled=true) after {} poll(s), {} ms, proceeding to tap",
                        polls, ms);
                ctx.mark("gate:visible+enabled " + ms + "ms");
                return;
            }
            // Readiness is tested before the deadline, so an element that becomes ready on the
            // last poll counts as ready. A timeout never fails the tap; it only marks the path and
            // proceeds.
            if (System.currentTimeMillis() >= deadline) {
                long ms = System.currentTimeMillis() - start;
                logger.warn("ReliableTap(Android): element still not ready (visible={}, enabled={}) after {} ms ({} poll(s)); proceeding to tap anyway",
                        visible, enabled, ms, polls);
                ctx.mark("gate:visible+enabled " + ms + "ms(TIMEOUT visible=" + visible + ",enabled=" + enabled + ")");
                return;
            }
            logger.info("ReliableTap(Android): waiting for element to become visible & enabled (visible={}, enabled={}), poll {}",
                    visible, enabled, polls);
            // Each wait adds hittableVisiblePoll, so the gate can overrun its timeout by up to one
            // poll interval.
            ctx.sleep(cfg.hittableVisiblePoll);
        }
    }
}
