package com.draralio.smart.v2.ios.swipe.reliableswipe;

import com.draralio.smart.v2.ios.swipe.reliableswipe.config.SwipeConfig;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.StrategyLadder;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeOutcome;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.gesture.GestureBuilder;
import com.draralio.smart.v2.ios.swipe.reliableswipe.recover.SwipeRecovery;
import com.draralio.smart.v2.ios.swipe.reliableswipe.report.StrategyMemo;
import com.draralio.smart.v2.ios.swipe.reliableswipe.report.SwipeReporter;
import com.draralio.smart.v2.ios.swipe.reliableswipe.strategy.ContainerSwipeStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.strategy.DragStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.strategy.ScrollStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.strategy.SlowDragStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.strategy.VelocityStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.verify.Anchor;
import com.draralio.smart.v2.ios.swipe.reliableswipe.verify.BoundaryDetector;
import com.draralio.smart.v2.ios.swipe.reliableswipe.verify.DisplacementCheck;
import com.draralio.smart.v2.ios.swipe.reliableswipe.verify.KeyboardGate;
import com.draralio.smart.v2.ios.swipe.reliableswipe.verify.SilentFailureProbe;

import io.appium.java_client.ios.IOSDriver;

import java.util.List;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**
 * Facade / Orchestrator. Owns the swipe execution lifecycle.
 *
 * <p>For {@code TO_ELEMENT} mode it:
 *
 * <ol>
 *   <li>tries Appium's {@code mobile: scrollToElement} on a freshly located target element;</li>
 *   <li>if the element isn't in the tree yet or that fails, falls back to a bounded
 *       swipe-to-find loop (with the keyboard/boundary/failure handling), re-locating
 *       via the resolver each iteration;</li>
 *   <li>after a successful reveal, {@link #positionTargetNearTop() swipes the content} so
 *       the target settles near the top 25% of the window.</li>
 * </ol>
 */
public final class ReliableSwipeEngine {

    /** Target screen fraction (from the top) the revealed element is anchored to. */
    private static final double TOP_ANCHOR_FRACTION = 0.25;
    /** Skip the re-anchor pass when the anchor is already within this many px of target. */
    private static final int TOP_ANCHOR_DEADZONE_PX = 100;

    /**
     * Engine instances are stateful (boundary counter, session flag), so one instance carries
     * state across all its swipe and swipeOnce calls.
     */
    private final IOSDriver driver;
    private final SwipeRequest request;
    private final SwipeConfig cfg;
    private final Logger logger;

    private final GestureBuilder gestureBuilder;
    private final SwipeReporter reporter;
    private final StrategyMemo memo;

    /**
     * Always tried first on every swipeOnce, before and outside the ladder, so the memo never
     * reorders it.
     */
    private final SwipeStrategy defaultStrategy = new DragStrategy();
    /**
     * This list order is the base escalation order; ladder.ordered may rearrange it around the
     * memo's last winner.
     */
    private final StrategyLadder ladder = new StrategyLadder(List.of(
            new ContainerSwipeStrategy(),
            new ScrollStrategy(),
            new SlowDragStrategy(),
            new VelocityStrategy()));

    private final DisplacementCheck displacement = new DisplacementCheck();
    private final KeyboardGate keyboardGate = new KeyboardGate();
    private final SilentFailureProbe silentProbe = new SilentFailureProbe();
    /**
     * As a field, its no-move state carries across every swipeOnce on this engine, including
     * swipes from both loops in swipe().
     */
    private final BoundaryDetector boundary;

    /**
     * Lets ensureSessionConfigured send the driver settings at most once per engine.
     */
    private boolean sessionConfigured = false;

    public ReliableSwipeEngine(IOSDriver driver, SwipeRequest request, SwipeConfig cfg,
                               StrategyMemo memo, Logger logger) {
        this.driver = driver;
        this.request = request;
        this.cfg = cfg;
        this.memo = memo;
        this.logger = logger;
        this.gestureBuilder = new GestureBuilder(cfg.neutralLaneXpct, cfg.neutralLaneYpct,
                cfg.bandStartPct, cfg.bandEndPct, cfg.waits.gestureSeconds);
        this.reporter = new SwipeReporter(logger, cfg.reportEvents);
        this.boundary = new BoundaryDetector(cfg.boundaryNoMoveCount);
    }

    /**
     * Perform ONE verified swipe gesture and report whether content moved — no target
     * logic.
     */
    public SwipeOutcome swipeOnce() {
        // Applied before the first gesture, so the snapshot depth and animation cool-off already
        // hold for the first strategy.
        ensureSessionConfigured();
        // A new context per call, so the diagnosis written by attempt() belongs to this one swipe.
        SwipeContext ctx = new SwipeContext(driver, request, cfg, gestureBuilder, reporter, memo, logger);
        // Runs outside the recovery guard, so SwipeRecovery does not handle a failure here.
        keyboardGate.ensureHidden(ctx);
        // Handleable runtime exceptions that attempt() rethrows are caught by this guard.
        SwipeOutcome outcome = SwipeRecovery.guard(ctx, () -> attemptAllMechanisms(ctx));
        if (outcome == SwipeOutcome.MOVED) {
            boundary.recordMove();
            logger.info("ReliableSwipe: content moved, swipe verified");
            return SwipeOutcome.MOVED;
        }
        // Every outcome other than MOVED, FAILED included, counts as a no-move toward the
        // boundary.
        boundary.recordNoMove();
        if (boundary.reachedBoundary()) {
            reporter.boundary();
            logger.info("ReliableSwipe: repeated no-move, treating as end of content");
            return SwipeOutcome.BOUNDARY;
        }
        // Returned both when every strategy ran without moving content and when the silent probe
        // stopped escalation.
        logger.warn("ReliableSwipe: no movement after all mechanisms");
        return SwipeOutcome.FAILED;
    }

    /**
     * Runs the request. TO_ELEMENT succeeds only if the target ends up visible. Other modes run up
     * to maxSwipes gestures and fail only when none moved and no boundary was hit.
     */
    public SwipeExecutionResult swipe() {
        long overallStart = System.currentTimeMillis();
        logger.info("ReliableSwipe: starting {}", request.describe());
        if (request.mode() == Mode.TO_ELEMENT) {
            ensureSessionConfigured();

            // Fast path: the target is already in the tree and Appium's scrollToElement
            // reveals it without any pixel-offset swipes.
            long predicateStart = System.currentTimeMillis();
            boolean reached = tryPredicateScroll();
            logger.info("ReliableSwipe: [stage] predicate scroll-to-element took {} ms (reached={})",
                    System.currentTimeMillis() - predicateStart, reached);
            String revealedBy = reached ? "predicate scroll-to-element" : null;

            // Fallback: bounded swipe-to-find loop.
            long loopStart = System.currentTimeMillis();
            int swipes = 0;
            // Skipped entirely when the fast path already revealed the target, or when maxSwipes
            // is 0 or less.
            for (int i = 0; i < request.maxSwipes() && !reached; i++) {
                SwipeOutcome outcome = swipeOnce();
                // Counts every attempt, FAILED ones too, not just swipes that moved content.
                swipes++;
                // Checked before the BOUNDARY test, so a target revealed by the last swipe before
                // the edge still counts as reached.
                reached = isTargetVisible();
                if (reached) {
                    revealedBy = swipes + " swipe(s)";
                    break;
                }
                if (outcome == SwipeOutcome.BOUNDARY) {
                    logger.info("ReliableSwipe: reached content boundary after {} swipe(s) "
                                    + "without the target visible", swipes);
                    break;
                }
            }

            // The stage is logged only when the loop actually ran.
            if (swipes > 0) {
                logger.info("ReliableSwipe: [stage] swipe-to-find loop took {} ms ({} swipe(s), reached={})",
                        System.currentTimeMillis() - loopStart, swipes, reached);
            }

            if (revealedBy == null) {
                revealedBy = reached ? "already visible" : "not revealed";
            }

            if (reached) {
                // Anchor the revealed element near the top of the viewport.
                long positionStart = System.currentTimeMillis();
                // Catches its own exceptions, so the result below is success whatever positioning
                // does.
                positionTargetNearTop();
                logger.info("ReliableSwipe: [stage] top-anchor positioning took {} ms",
                        System.currentTimeMillis() - positionStart);

                long totalDuration = System.currentTimeMillis() - overallStart;
                logger.info("ReliableSwipe: SUCCESS — {} revealed by {} in {} ms ({} swipe(s), strategy: {})",
                        request.describe(), revealedBy, totalDuration, swipes, memo.winnersPath());
                String message = "Swiped to element " + request.describe()
                        + "\nreveal: " + revealedBy
                        + "\nswipes: " + swipes
                        + "\nstrategy: " + memo.winnersPath()
                        + "\ntotal " + totalDuration + "ms";
                return SwipeExecutionResult.success(message);
            }
            long totalDuration = System.currentTimeMillis() - overallStart;
            logger.warn("ReliableSwipe: FAILED — {} not brought into view after {} swipe(s) in {} ms "
                            + "(strategy attempts: {})",
                    request.describe(), swipes, totalDuration, memo.attemptsPath());
            // The memo's attempts path doubles as the diagnostics of the failed result.
            return SwipeExecutionResult.failed(
                    "Unable to swipe the target element into view after " + request.maxSwipes() + " swipe(s)."
                            + "\nswipes: " + swipes
                            + "\nstrategy attempts: " + memo.attemptsPath()
                            + "\ntotal " + totalDuration + "ms",
                    memo.attemptsPath());
        }

        // Free-flow swipe(s): no target logic — just repeat the verified gesture.
        int performed = 0;
        boolean boundaryHit = false;
        for (int i = 0; i < request.maxSwipes(); i++) {
            SwipeOutcome outcome = swipeOnce();
            if (outcome == SwipeOutcome.BOUNDARY) {
                boundaryHit = true;
                break;
            }
            // FAILED outcomes still use up one of the maxSwipes iterations.
            if (outcome == SwipeOutcome.MOVED) performed++;
        }
        long totalDuration = System.currentTimeMillis() - overallStart;
        // A boundary with zero moved swipes is reported as success, not failure.
        if (performed == 0 && !boundaryHit) {
            return SwipeExecutionResult.failed("No swipe moved the content in " + request.maxSwipes() + " attempt(s)."
                    + "\ntotal " + totalDuration + "ms", memo.attemptsPath());
        }
        logger.info("ReliableSwipe: SUCCESS — {} swipe(s) done in {} ms (boundary={}, strategy: {})",
                performed, totalDuration, boundaryHit, memo.winnersPath());
        String message = "Performed " + performed + " swipe(s)"
                + (boundaryHit ? " (stopped at content boundary)" : "")
                + "\nstrategy: " + memo.winnersPath()
                + "\ntotal " + totalDuration + "ms";
        return SwipeExecutionResult.success(message);
    }

    /** True when a fresh {@link SwipeTarget#locateNow()} finds the target displayed — the stop condition. */
    private boolean isTargetVisible() {
        SwipeTarget target = request.target();
        // Free-flow requests carry no target, so they are never reported visible.
        if (target == null) return false;
        return isDisplayed(target.locateNow());
    }

    /**
     * A null element, a stale element and any driver error all read as not displayed.
     */
    private boolean isDisplayed(WebElement el) {
        try {
            return el != null && el.isDisplayed();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Try to reveal the target element with Appium's {@code mobile: scrollToElement}
     * instead of manual coordinate swipes. Returns false if there is no target, if the
     * element isn't in the tree yet — the caller then falls back to the swipe-to-find
     * loop — or if {@code scrollToElement} fails.
     */
    private boolean tryPredicateScroll() {
        SwipeTarget target = request.target();
        if (target == null) return false;
        // Re-locate fresh: scrollToElement needs a live element id. If it isn't in the tree
        // right now, skip the predicate fast-path and let the swipe-to-find loop handle it.
        WebElement element = target.locateNow();
        // A null from locateNow means the target is not in the tree right now.
        if (element == null) {
            logger.info("ReliableSwipe: target not in tree yet; skipping predicate scroll, will swipe-to-find");
            return false;
        }
        try {
            long scrollStart = System.currentTimeMillis();
            SwipeOps.scrollToElement(driver, element);
            logger.info("ReliableSwipe: mobile: scrollToElement done in "
                    + (System.currentTimeMillis() - scrollStart) + "ms");
        } catch (Exception e) {
            logger.info("ReliableSwipe: predicate scrollToElement failed ("
                    + e.getMessage() + "), will swipe-to-find");
            return false;
        }
        // A scrollToElement call that returns without error is not taken as proof; visibility is
        // checked with another fresh lookup.
        return isTargetVisible();
    }

    /**
     * Scroll the revealed target to the {@link #TOP_ANCHOR_FRACTION} line from the top of
     * the window, IF it isn't already within {@link #TOP_ANCHOR_DEADZONE_PX} of it.
     *
     * <p>Correction is a plain pixel-offset content swipe from the window's vertical
     * center, moved by the anchor error (clamped inside the window).
     */
    private void positionTargetNearTop() {
        try {
            SwipeTarget target = request.target();
            WebElement current = target == null ? null : target.locateNow();
            if (current == null) return;
            Point loc = current.getLocation();
            Dimension size = current.getSize();
            Dimension win = driver.manage().window().getSize();

            // Example: window 800 px high gives a desired center of 200; an element at y=500, 100
            // px high, has center 550, so the error is 350, beyond the 100 px deadzone.
            int desiredCenterY = (int) (win.getHeight() * TOP_ANCHOR_FRACTION);
            int elementCenterY = loc.getY() + size.getHeight() / 2;
            int errorPx = elementCenterY - desiredCenterY;
            if (Math.abs(errorPx) <= TOP_ANCHOR_DEADZONE_PX) return;

            // Start at the window center and move by the error, clamped inside the window.
            int pivotY = win.getHeight() / 2;
            // Continuing the example: pivot 400, toY = 400 - 350 = 50, so the content drags up 350
            // px. When the error exceeds half the window height the clamp to [1, height - 1] caps
            // the end point and the correction is only partial.
            int toY = Math.max(1, Math.min(pivotY - errorPx, win.getHeight() - 1));

            int swipeX = (int) (win.getWidth() * 0.4);
            logger.info("ReliableSwipe: positioning target near top " +
                    (int) (TOP_ANCHOR_FRACTION * 100) + "% (dy=" + errorPx + ", swipe " + pivotY + "->" + toY + ")");
            // A single 0.5 s touch swipe in viewport coordinates.
            SwipeOps.swipeByCoordinates(driver, swipeX, pivotY, swipeX, toY, 0.5, 1);
        } catch (Exception e) {
            // Best-effort positioning: never fail a successful reveal over it.
            logger.info("ReliableSwipe: top-anchor positioning skipped (" + e.getMessage() + ")");
        }
    }

    private void ensureSessionConfigured() {
        if (sessionConfigured) return;
        // Applied once per engine: snapshotMaxDepth and animationCoolOffTimeout.
        SwipeOps.setSessionSettings(driver, cfg.snapshotMaxDepth,
                cfg.waits.animationCoolOff.toMillis());
        logger.debug("ReliableSwipe: session settings applied (snapshotMaxDepth=" + cfg.snapshotMaxDepth + ")");
        sessionConfigured = true;
    }

    private SwipeOutcome attemptAllMechanisms(SwipeContext ctx) {
        if (attempt(ctx, defaultStrategy)) return SwipeOutcome.MOVED;

        for (SwipeStrategy strategy : ladder.ordered(memo.lastWinner())) {
            // Disabled strategies are skipped before the probe runs, so the probe is never
            // consulted for them.
            if (!cfg.isStrategyEnabled(strategy)) continue;
            // Consulted before each ladder strategy but never before the default drag.
            if (silentProbe.indicatesNonSwipeCause(ctx)) {
                logger.warn("ReliableSwipe: non-swipe cause detected, stopping escalation");
                return SwipeOutcome.FAILED;
            }
            if (attempt(ctx, strategy)) return SwipeOutcome.MOVED;
        }
        return SwipeOutcome.FAILED;
    }

    private boolean attempt(SwipeContext ctx, SwipeStrategy strategy) {
        // Captured before the gesture; moved() below compares against this baseline.
        Anchor before = displacement.capture(ctx);
        reporter.strategyAttempted(strategy.id());
        logger.info("ReliableSwipe: trying strategy " + strategy.id() + ", anchor before " + before);

        long startMs = System.currentTimeMillis();
        try {
            strategy.perform(ctx);
        } catch (Exception ex) {
            // Handleable runtime exceptions propagate to SwipeRecovery.guard in swipeOnce; any
            // other exception counts as a failed attempt and escalation goes on.
            if (ex instanceof RuntimeException && SwipeRecovery.isHandleable(ex)) {
                throw (RuntimeException) ex; // let the guard own these
            }
            ctx.diagnosis.lastException = ex.getClass().getSimpleName() + ": " + ex.getMessage();
            // Thrown attempts are timed and recorded too, so the attempts path includes them.
            memo.recordAttempt(strategy.id(), System.currentTimeMillis() - startMs);
            logger.warn("ReliableSwipe: strategy " + strategy.id() + " threw, moving on - " + ex.getMessage());
            return false;
        }

        long elapsedMs = System.currentTimeMillis() - startMs;
        memo.recordAttempt(strategy.id(), elapsedMs);
        // Settle wait before comparing, so the displacement check reads the screen after the
        // gesture has had time to settle.
        ctx.sleep(cfg.waits.settleAfterSwipe);

        if (displacement.moved(ctx, before)) {
            // Only a verified move records a winner; lastWinner later reorders the ladder from it.
            memo.recordWinner(strategy.id(), elapsedMs);
            reporter.strategyWon(strategy.id());
            return true;
        }
        logger.warn("ReliableSwipe: strategy " + strategy.id() + " did not move content");
        return false;
    }
}
