package com.draralio.smart.v2.ios.tap.reliabletap;

import com.draralio.smart.v2.ios.tap.reliabletap.config.RecoveryConfig;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Ladder;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.find.FindDiagnosisLadder;
import com.draralio.smart.v2.ios.tap.reliabletap.report.Reporter;
import com.draralio.smart.v2.ios.tap.reliabletap.tap.TapDiagnosisLadder;

import io.appium.java_client.ios.IOSDriver;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebElement;

/**
 * Orchestrates a reliable iOS tap against one target.
 *
 * <ol>
 *   <li><b>tap-settle settings</b> — applied to the session once when tap-settle is enabled.
 *   <li><b>find</b> ({@link #findElement}) — resolve the element. If direct resolution fails → the
 *       {@code find_diagnosis} ladder; a recovery there may complete the tap itself, carried to the
 *       tap phase via {@code ctx.tapCompleted}.
 *   <li><b>settle</b> ({@link #settleBeforeTap}) — optional quiet-poll before the tap.
 *   <li><b>tap</b> ({@link #tapElement}) — the engine owns the single optimistic attempt inline
 *       (catching the exception); a failure runs the {@code tap_diagnosis} ladder.
 * </ol>
 *
 * <p>Events are reported through a {@link Reporter} built from {@link RecoveryConfig#reportEvents}.
 */
public final class ReliableTapEngine {

    private final IOSDriver driver;
    private final TapTarget target;
    private final RecoveryConfig cfg;
    private final Reporter reporter;
    private final Logger logger;

    /**
     * Each engine instance builds its own pair of ladders.
     */
    private final Ladder findLadder = FindDiagnosisLadder.build();
    private final Ladder tapLadder = TapDiagnosisLadder.build();

    public ReliableTapEngine(IOSDriver driver, TapTarget target, RecoveryConfig cfg, Logger logger) {
        this.driver = driver;
        this.target = target;
        this.cfg = cfg;
        this.logger = logger;
        this.reporter = new Reporter(logger, cfg.reportEvents);
    }


    public TapExecutionResult tap() {
        long overallStart = System.currentTimeMillis();
        logger.info("ReliableTap: starting for " + target.describe());

        // One context is shared by every phase. It collects recorded errors, path marks and the
        // tapCompleted flag that carries state from find to tap.
        DiagnosisContext ctx = new DiagnosisContext(driver, target, cfg, reporter, logger);

        // --- Phase A: apply tap-settle WDA settings (once, tap-wide) ---------------------------
        // When tap-settle is ON, push the three tap-settle tunables onto the live Appium session
        // before the tap pipeline begins. No-op when tap-settle is OFF.
        {
            long t = System.currentTimeMillis();
            if (cfg.tapSettleEnabled) {
                logger.info("ReliableTap: tap-settle enabled, applying tap-settle settings to Appium");
                AppiumOps.applyTapSettleSettings(driver,
                        cfg.animationCoolOffTimeoutSeconds,
                        cfg.waitForIdleTimeoutSeconds,
                        cfg.customSnapshotTimeoutSeconds);
            }
            // This line is logged even when tap-settle is off, in which case it reports roughly 0
            // ms.
            logger.info("ReliableTap: applied tap-settle settings in {} ms", System.currentTimeMillis() - t);
        }

        // --- Phase B: find  (find_diagnosis escalation ladder on failure) ----------------------
        // Resolve the target; if that fails, run FindDiagnosisLadder. A find recovery that
        // already tapped the target sets ctx.tapCompleted, so the tap phase is skipped.
        {
            long t = System.currentTimeMillis();
            boolean found = findElement(ctx);
            logger.info("ReliableTap: [stage] find took {} ms (resolved={})", System.currentTimeMillis() - t, found);
            if (!found) {
                logTapFailure("element not found: " + target.describe());
                // Find failure returns before decorate, so the result keeps only the diagnostics
                // bundle and has no path summary.
                return TapExecutionResult.failed("Element not found: " + target.describe(), ctx.bundle.toString());
            }

            // A find-side recovery already tapped the target inside a WebView context.
            // Do not tap again natively.
            if (ctx.tapCompleted) {
                logger.info("ReliableTap: tap completed during find recovery, skipping the native tap");
                // The mark is added before decorate so that the path summary shows the WebView
                // tap.
                ctx.mark("tap:webView");
                return decorate(TapExecutionResult.success("Tapped element " + target.describe()
                        + " (in WebView)"), ctx, overallStart);
            }
        }

        // --- Phase C: tap gates (keyboard stage, then settle/quiet) ----------------------------
        // The keyboard gate no-ops itself when it is OFF, the settle step when tap-settle is OFF.
        {
            long t = System.currentTimeMillis();
            try {
                // The zone check reads the element's location and the screen size, and either can
                // throw. Such errors are only recorded, and the tap still runs.
                dismissKeyboardIfCoveringTarget(ctx);
            } catch (Exception e) {
                ctx.record(e); // e.g. a handle gone stale since the find: the tap and its recovery deal with it
            }
            logger.info("ReliableTap: [stage] keyboard-gate took {} ms", System.currentTimeMillis() - t);
        }
        {
            long t = System.currentTimeMillis();
            settleBeforeTap(ctx);
            logger.info("ReliableTap: [stage] settle took {} ms", System.currentTimeMillis() - t);
        }
        // --- Phase D: tap  (happy path inline; tap_diagnosis escalation ladder on failure) -----
        // The engine owns the single OPTIMISTIC attempt inline (catching the exception); a
        // failure runs the tap_diagnosis ladder.
        TapExecutionResult result;
        {
            long t = System.currentTimeMillis();
            // tapElement catches its own exceptions and always returns a result.
            result = tapElement(ctx);
            logger.info("ReliableTap: [stage] tap took {} ms (success={})",
                    System.currentTimeMillis() - t, result.isSuccess());
        }

        return decorate(result, ctx, overallStart);
    }

    /**
     * Decorates a SUCCESSFUL result with provenance + timing (rect and attributes when known, the
     * path summary, total duration); returns failures untouched.
     */
    private TapExecutionResult decorate(TapExecutionResult result, DiagnosisContext ctx, long overallStart) {
        if (!result.isSuccess()) {
            return result; // failures already carry their diagnostics bundle
        }
        long total = System.currentTimeMillis() - overallStart;

        // These fields are set outside this method. When they are null, that line is simply left
        // out of the message.
        String rectPart = (ctx.tappedRect != null) ? "\nrect: " + ctx.tappedRect : "";
        String attributesPart = (ctx.tappedAttributes != null) ? "\nattributes: " + ctx.tappedAttributes : "";
        String message = result.message()
                + rectPart
                + attributesPart
                + "\npath:\n" + ctx.pathSummary()
                + "\ntotal " + total + "ms";
        // A fresh success is built because results are immutable. Success never carries
        // diagnostics, so nothing is lost.
        return TapExecutionResult.success(message);
    }

    /** Tap failed → emit ONE concise warn to the log; the page source is not dumped. */
    private void logTapFailure(String reason) {
        logger.warn("ReliableTap: tap FAILED ({}).", reason);
    }

    // =========================================================================
    // Keyboard gate, screen-settle poll
    // =========================================================================

    /**
     * Keyboard gate. When {@link RecoveryConfig#keyboardGateEnabled} is false
     * this returns immediately (no keyboard check, no dismiss). When enabled it only hides the keyboard
     * when (a) the target sits in the bottom keyboard zone AND (b) the keyboard is actually up.
     * After hiding it waits the keyboard settle window.
     */
    private void dismissKeyboardIfCoveringTarget(DiagnosisContext ctx) {
        if (!cfg.keyboardGateEnabled) {
            logger.info("ReliableTap: keyboard gate disabled, not checking/hiding keyboard before tap");
            return;
        }
        // The zone is checked first; the keyboard query only runs for targets in the bottom strip.
        if (!inKeyboardZone(target.current())) {
            logger.info("ReliableTap: target not in keyboard zone, keyboard not hidden before tap");
            return;
        }
        if (!AppiumOps.isKeyboardShown(driver)) {
            logger.info("ReliableTap: target in keyboard zone but keyboard not shown, keyboard not hidden before tap");
            return;
        }
        logger.info("ReliableTap: target in keyboard zone and keyboard shown -> hiding keyboard before tap");
        AppiumOps.dismissKeyboard(driver);
        // The settle wait only happens after an actual hide attempt.
        ctx.sleep(cfg.waits.keyboardSettle);
        logger.info("ReliableTap: keyboard hidden before tap (settled {} ms)", cfg.waits.keyboardSettle.toMillis());
    }

    /**
     * The tap-settle step — a bounded quiet-poll that waits for the screen to STOP changing before
     * the tap is committed. When {@link RecoveryConfig#tapSettleEnabled} is false this returns
     * immediately. When ON it:
     * <ol>
     *   <li>polls the {@code mobile: source} fingerprint every quiet interval up to a fixed window,
     *       proceeding as soon as two successive fingerprints are equal;
     *   <li>if the screen never went quiet within the window, logs it and proceeds anyway.
     * </ol>
     */
    private void settleBeforeTap(DiagnosisContext ctx) {
        if (!cfg.tapSettleEnabled) {
            logger.info("ReliableTap: tap-settle disabled, tapping without waiting for the screen to be quiet");
            return; // OFF → no gate
        }
        long deadlineMillis = System.currentTimeMillis() + cfg.quietSettleTimeout.toMillis();
        // The baseline fingerprint is taken before the loop. With a timeout of 0, the loop never
        // runs and polls stays 0.
        int last = AppiumOps.sourceHash(driver);
        int polls = 0;
        // Each pass sleeps one interval and then fetches. For example, a 2000 ms window with a 250
        // ms interval allows about 8 polls, fewer once fetch time is counted.
        while (System.currentTimeMillis() < deadlineMillis) {
            ctx.sleep(cfg.quietPollInterval);
            int now = AppiumOps.sourceHash(driver);
            polls++;
            if (now == last) {
                logger.info("ReliableTap: screen quiet after {} poll(s), proceeding to tap", polls);
                return; // screen restabilised → proceed to tap
            }
            // The next comparison is against the immediately preceding fingerprint, not the
            // baseline.
            last = now;
        }
        // Never quiet within the window → log and proceed anyway.
        logger.info("ReliableTap: screen still changing after {} ms ({} poll(s)); proceeding to tap anyway",
                cfg.quietSettleTimeout.toMillis(), polls);
    }

    /**
     * True when the target's top edge is at/below the configured fraction of the screen height
     * (the bottom keyboard strip). Returns false for a null element.
     */
    private boolean inKeyboardZone(WebElement element) {
        if (element == null) {
            return false;
        }
        int screenHeight = AppiumOps.screenSize(driver).getHeight();
        // Only the top edge is tested, so an element that starts above the zone but reaches into
        // it counts as out of the zone.
        int elementY = element.getLocation().getY();
        // Example: screenHeight 844 and keyboardZonePct 0.4 give zoneTop = 844 × 0.6 = 506.4, so
        // an element at y=520 is in the zone.
        double zoneTop = screenHeight * (1.0 - cfg.keyboardZonePct);
        boolean inZone = elementY >= zoneTop;
        logger.info("ReliableTap: keyboard-zone check -> elementY={}, screenHeight={}, zoneStartsAtY={} ({}% from bottom), inZone={}",
                elementY, screenHeight, (int) zoneTop, (int) (cfg.keyboardZonePct * 100), inZone);
        return inZone;
    }

    // =========================================================================
    // find — resolve; on failure run the find escalation ladder (FindDiagnosisLadder)
    // =========================================================================

    /**
     * Resolves the target. If the initial resolve fails, runs the find_diagnosis escalation ladder.
     * Returns {@code true} when the element was resolved (directly or by the ladder), {@code false}
     * otherwise. Records one {@code find:…} path token either way.
     */
    private boolean findElement(DiagnosisContext ctx) {
        logger.info("ReliableTap: > findElement: attempting initial resolve of {}", target.describe());
        long t = System.currentTimeMillis();
        try {
            // The returned handle is ignored; later steps use target.current(). The resolver must
            // therefore keep the resolved element available through current().
            target.resolve();
            long ms = System.currentTimeMillis() - t;
            logger.info("ReliableTap: < findElement: resolved on first attempt, no find recovery needed");
            ctx.mark("find:direct " + ms + "ms");
            return true;
        } catch (Exception e) {
            ctx.record(e);
            logger.warn("ReliableTap: could not resolve " + target.describe() + " - " + e.getMessage());
            logger.info("ReliableTap: > entering FIND ladder (recovery) for {}", target.describe());
            long lt = System.currentTimeMillis();
            Outcome outcome = findLadder.climb(ctx);
            logger.info("ReliableTap: < FIND ladder took {} ms (outcome={})", System.currentTimeMillis() - lt, outcome);
            ctx.mark("find:recovery=" + outcome);
            // Only RESOLVED counts as found. Every other outcome makes the engine return a
            // failure.
            return outcome == Outcome.RESOLVED;
        }
    }

    // =========================================================================
    // tap — happy path inline (single optimistic attempt); on failure run the tap-failure ladder
    // =========================================================================

    /**
     * Taps the already-resolved target via the configured {@code happyPathTap} method. The element
     * is NOT re-resolved here. It is first waited on until it is HITTABLE and VISIBLE
     * ({@link #waitUntilHittableAndVisible}). On an exception, runs the tap-failure ladder.
     */
    private TapExecutionResult tapElement(DiagnosisContext ctx) {
        logger.info("ReliableTap: > tapElement: attempting {} (happy path) on {}", cfg.happyPathTap, target.describe());
        try {
            // Gate the tap on the element being hittable + visible (bounded wait) before the action.
            waitUntilHittableAndVisible(ctx);

            long t = System.currentTimeMillis();
            String tapDesc;
            // The default branch covers every other happyPathTap value with the element-id mobile
            // tap.
            switch (cfg.happyPathTap) {
                case TOUCH_AND_HOLD:
                    AppiumOps.touchAndHoldByElementId(driver, target.current(), cfg.tapHoldMillis);
                    tapDesc = "touchHold(" + cfg.tapHoldMillis + "ms)";
                    break;
                case CLICK:
                    AppiumOps.tapElement(target.current());
                    tapDesc = "click";
                    break;
                case W3C_DWELL_TAP:
                    AppiumOps.tapByW3cActionsWithDwell(driver, target.current(), cfg.w3cDwellMillis);
                    tapDesc = "w3cDwellTap(" + cfg.w3cDwellMillis + "ms)";
                    break;
                default:
                    AppiumOps.tapByElementId(driver, target.current());
                    tapDesc = "mobileTap(elementId)";
                    break;
            }
            long ms = System.currentTimeMillis() - t;
            logger.info("ReliableTap: happy-path tap [{}] took {} ms", tapDesc, ms);
            // The path is marked only after the action returns without throwing.
            ctx.mark("tap:" + tapDesc + " " + ms + "ms");
            logger.info("ReliableTap: < tapElement: happy-path tap succeeded, no tap recovery needed");
            return TapExecutionResult.success("Tapped element " + target.describe());
        } catch (Exception e) {
            ctx.record(e);
            logger.warn("ReliableTap: tap failed on " + target.describe() + " - " + e.getMessage());
            // Any exception, from the gate or from the action, leads to the tap ladder.
            return runTapRecovery(ctx, "tap threw: " + e.getMessage());
        }
    }

    /**
     * tap — bounded wait, before the tap attempt, for the target to be HITTABLE and VISIBLE
     * (per the WDA {@code hittable} and {@code visible} attributes). If it is STILL not ready by the
     * timeout we proceed anyway and let the tap raise its error to the recovery ladder. When
     * {@code waitHittableVisibleEnabled} is OFF, no gate runs.
     */
    private void waitUntilHittableAndVisible(DiagnosisContext ctx) {
        if (!cfg.waitHittableVisibleEnabled) {
            logger.info("ReliableTap: hittable/visible gate disabled, tapping without waiting");
            return;
        }
        long start = System.currentTimeMillis();
        long deadline = start + cfg.hittableVisibleTimeout.toMillis();
        int polls = 0;
        // The element is always checked at least once, even with a timeout of 0. The deadline is
        // tested after each check, so the final state is logged.
        while (true) {
            // The current handle is re-read on every poll but never re-resolved. A null or stale
            // handle reads as ready because the attribute reads fail open.
            WebElement el = target.current();
            boolean hittable = AppiumOps.isHittable(el);
            boolean visible = AppiumOps.isVisible(el);
            polls++;
            if (hittable && visible) {
                long ms = System.currentTimeMillis() - start;
                logger.info("ReliableTap: element ready (hittable=true, visible=true) after {} poll(s), {} ms, proceeding to tap",
                        polls, ms);
                ctx.mark("gate:hittable+visible " + ms + "ms");
                return; // hittable + visible → proceed to tap
            }
            if (System.currentTimeMillis() >= deadline) {
                long ms = System.currentTimeMillis() - start;
                logger.warn("ReliableTap: element still not ready (hittable={}, visible={}) after {} ms ({} poll(s)); proceeding to tap anyway",
                        hittable, visible, ms, polls);
                ctx.mark("gate:hittable+visible " + ms + "ms(TIMEOUT hittable=" + hittable + ",visible=" + visible + ")");
                return; // let the tap surface the real error to the recovery rules
            }
            logger.info("ReliableTap: waiting for element to become hittable & visible (hittable={}, visible={}), poll {}",
                    hittable, visible, polls);
            // The sleep can carry the wait past the deadline by up to one poll interval.
            ctx.sleep(cfg.hittableVisiblePoll);
        }
    }

    /**
     * Runs the tap_diagnosis escalation ladder over the failure the happy path just recorded in the
     * {@link DiagnosisContext}. {@link Outcome#RESOLVED} returns a success; any other outcome returns a
     * FAILURE carrying the diagnosis bundle.
     */
    private TapExecutionResult runTapRecovery(DiagnosisContext ctx, String reason) {
        logger.info("ReliableTap: > entering TAP ladder (recovery) for {} (reason: {})", target.describe(), reason);
        long t = System.currentTimeMillis();
        Outcome outcome = tapLadder.climb(ctx);
        logger.info("ReliableTap: < TAP ladder took {} ms (outcome={})", System.currentTimeMillis() - t, outcome);
        ctx.mark("tap:recovery=" + outcome);
        if (outcome == Outcome.RESOLVED) {
            // The success is then decorated by the caller, which adds the path, including this
            // tap:recovery mark.
            return TapExecutionResult.success("Tapped element " + target.describe() + " (after recovery)");
        }
        logTapFailure("tap failed on " + target.describe());
        return TapExecutionResult.failed("Tap failed on " + target.describe(), ctx.bundle.toString());
    }

}
