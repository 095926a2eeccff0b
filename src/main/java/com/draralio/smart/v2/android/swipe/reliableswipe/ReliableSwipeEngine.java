/*
 * Drives one swipe request through a ladder of gesture strategies, judging each by whether a
 * content anchor moved. swipe() is the entry point. In TO_ELEMENT mode it swipes until the target
 * is displayed or a boundary is reported, then nudges the target toward the upper quarter of the
 * screen. In FIXED mode it runs up to maxSwipes swipes and counts those that moved content. The
 * boundary detector, memo and session flag live as long as the engine, so their state carries
 * across swipeOnce calls.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe;

import com.draralio.smart.v2.android.swipe.reliableswipe.config.SwipeConfig;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.StrategyLadder;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeOutcome;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.gesture.GestureBuilder;
import com.draralio.smart.v2.android.swipe.reliableswipe.recover.SwipeRecovery;
import com.draralio.smart.v2.android.swipe.reliableswipe.report.StrategyMemo;
import com.draralio.smart.v2.android.swipe.reliableswipe.report.SwipeReporter;
import com.draralio.smart.v2.android.swipe.reliableswipe.strategy.ContainerSwipeStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.strategy.DragStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.strategy.ScrollStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.strategy.SlowDragStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.strategy.VelocityStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.verify.Anchor;
import com.draralio.smart.v2.android.swipe.reliableswipe.verify.BoundaryDetector;
import com.draralio.smart.v2.android.swipe.reliableswipe.verify.DisplacementCheck;
import com.draralio.smart.v2.android.swipe.reliableswipe.verify.KeyboardGate;
import com.draralio.smart.v2.android.swipe.reliableswipe.verify.SilentFailureProbe;

import io.appium.java_client.android.AndroidDriver;

import java.util.List;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**
 * Orchestrates the swipe ladder: the default strategy first, then the
 * escalation strategies, each verified by content displacement.
 */
public final class ReliableSwipeEngine {

    private final AndroidDriver driver;
    private final SwipeRequest request;
    private final SwipeConfig cfg;
    private final Logger logger;
    private final GestureBuilder gestureBuilder;
    private final SwipeReporter reporter;
    /**
     * Passed in by the caller rather than built here, so the attempts and winners it records feed
     * the strategy path in result messages and the ladder ordering of later passes.
     */
    private final StrategyMemo memo;

    /**
     * Tried first on every swipeOnce, outside the ladder, and without the enabled check or the
     * silent-failure probe that ladder strategies go through.
     */
    private final SwipeStrategy defaultStrategy;
    private final StrategyLadder ladder;
    private final DisplacementCheck displacement = new DisplacementCheck();
    private final KeyboardGate keyboardGate = new KeyboardGate();
    private final SilentFailureProbe silentProbe = new SilentFailureProbe();
    /**
     * Counts no-moves against cfg.boundaryNoMoveCount across swipeOnce calls; swipeOnce returns
     * BOUNDARY only when this detector says the limit is reached.
     */
    private final BoundaryDetector boundary;

    private boolean sessionConfigured = false;

    public ReliableSwipeEngine(AndroidDriver driver, SwipeRequest request, SwipeConfig cfg,
                               StrategyMemo memo, Logger logger) {
        this.driver = driver;
        this.request = request;
        this.cfg = cfg;
        this.memo = memo;
        this.logger = logger;

        this.defaultStrategy = new DragStrategy();
        // List order is the base escalation order with VelocityStrategy last; the memo's last
        // winner is handed to the ladder to reorder it on each pass.
        this.ladder = new StrategyLadder(List.of(
                new ContainerSwipeStrategy(),
                new ScrollStrategy(),
                new SlowDragStrategy(),
                new VelocityStrategy() // last resort
        ));

        this.gestureBuilder = new GestureBuilder(cfg.neutralLaneXpct, cfg.neutralLaneYpct,
                cfg.bandStartPct, cfg.bandEndPct, cfg.waits.gestureSeconds);
        this.reporter = new SwipeReporter(logger, cfg.reportEvents);
        this.boundary = new BoundaryDetector(cfg.boundaryNoMoveCount);
    }

    /**
     * Each call yields one outcome: MOVED when a strategy verified movement, BOUNDARY when this
     * no-move pushes the detector to its limit, otherwise FAILED. A FAILED call still counts
     * toward the boundary.
     */
    public SwipeOutcome swipeOnce() {
        ensureSessionConfigured();
        SwipeContext ctx = new SwipeContext(driver, request, cfg, gestureBuilder, reporter, memo, logger);

        keyboardGate.ensureHidden(ctx); // hide the keyboard before swiping

        // attempt() rethrows runtime exceptions that SwipeRecovery.isHandleable accepts, so those
        // reach this guard instead of being counted as a failed strategy.
        SwipeOutcome outcome = SwipeRecovery.guard(ctx, () -> attemptAllMechanisms(ctx));
        if (outcome == SwipeOutcome.MOVED) {
            boundary.recordMove();
            logger.info("ReliableSwipe: content moved, swipe verified");
            return SwipeOutcome.MOVED;
        }
        // Any non-MOVED result from the guard, including a stop caused by the silent-failure
        // probe, is recorded as a no-move.
        boundary.recordNoMove();
        if (boundary.reachedBoundary()) {
            reporter.boundary();
            logger.info("ReliableSwipe: repeated no-move, treating as end of content");
            return SwipeOutcome.BOUNDARY;
        }
        logger.warn("ReliableSwipe: no movement after all mechanisms");
        return SwipeOutcome.FAILED;
    }

    /**
     * Returns a success or failed result whose multi-line message carries the swipe count, the
     * strategy path and the total milliseconds; stage timings are logged along the way.
     */
    public SwipeExecutionResult swipe() {
        long overallStart = System.currentTimeMillis();
        String revealedBy = null;
        logger.info("ReliableSwipe: starting {}", request.describe());

        if (request.mode() == Mode.TO_ELEMENT) {
            int swipes = 0;
            boolean reached = false;

            long loopStart = System.currentTimeMillis();
            // Checked before the loop, so an already displayed target needs zero swipes; the loop
            // condition then skips straight to positioning.
            if (isTargetVisible()) {
                reached = true;
                revealedBy = "already visible";
            }
            for (int i = 0; i < request.maxSwipes() && !reached; i++) {
                SwipeOutcome outcome = swipeOnce();
                swipes++;
                // Visibility is tested after every swipe whatever its outcome, so a FAILED swipe
                // that still revealed the target counts as reached. Only BOUNDARY ends the loop
                // early.
                if (isTargetVisible()) {
                    reached = true;
                    revealedBy = swipes + " swipe(s)";
                    break;
                }
                if (outcome == SwipeOutcome.BOUNDARY) {
                    logger.info("ReliableSwipe: reached content boundary after {} swipe(s) without the target visible", swipes);
                    break;
                }
            }
            if (swipes > 0) {
                logger.info("ReliableSwipe: [stage] swipe-to-find loop took {} ms ({} swipe(s), reached={})",
                        System.currentTimeMillis() - loopStart, swipes, reached);
            }
            if (revealedBy == null) {
                revealedBy = "not revealed";
            }
            if (reached) {
                // Positioning also runs for a target that was already visible; its own errors are
                // logged and never turn success into failure.
                long posStart = System.currentTimeMillis();
                positionTargetNearTop();
                logger.info("ReliableSwipe: [stage] top-anchor positioning took {} ms",
                        System.currentTimeMillis() - posStart);
                long total = System.currentTimeMillis() - overallStart;
                logger.info("ReliableSwipe: SUCCESS — {} revealed by {} in {} ms ({} swipe(s), strategy: {})",
                        request.describe(), revealedBy, total, swipes, memo.winnersPath());
                String message = "Swiped to element " + request.describe()
                        + "\nreveal: " + revealedBy
                        + "\nswipes: " + swipes
                        + "\nstrategy: " + memo.winnersPath()
                        + "\ntotal " + total + "ms";
                return SwipeExecutionResult.success(message);
            } else {
                long total = System.currentTimeMillis() - overallStart;
                logger.warn("ReliableSwipe: FAILED — {} not brought into view after {} swipe(s) in {} ms (strategy attempts: {})",
                        request.describe(), swipes, total, memo.attemptsPath());
                // The message quotes maxSwipes, while the swipes line gives how many actually ran,
                // which is lower when a boundary stopped the loop.
                return SwipeExecutionResult.failed(
                        "Unable to swipe the target element into view after " + request.maxSwipes() + " swipe(s)."
                        + "\nswipes: " + swipes
                        + "\nstrategy attempts: " + memo.attemptsPath()
                        + "\ntotal " + total + "ms",
                        memo.attemptsPath());
            }
        } else {
            // FIXED mode ignores the target and counts only MOVED outcomes; a FAILED swipe uses up
            // an iteration without ending the loop.
            int performed = 0;
            boolean boundary = false;
            for (int i = 0; i < request.maxSwipes(); i++) {
                SwipeOutcome outcome = swipeOnce();
                if (outcome == SwipeOutcome.BOUNDARY) {
                    boundary = true;
                    break;
                }
                if (outcome == SwipeOutcome.MOVED) {
                    performed++;
                }
            }
            long total = System.currentTimeMillis() - overallStart;
            // A boundary alone makes the run a success. For example, maxSwipes 3 with FAILED,
            // FAILED, FAILED gives failed, while MOVED then BOUNDARY gives success with "Performed
            // 1 swipe(s) (stopped at content boundary)".
            if (performed == 0 && !boundary) {
                return SwipeExecutionResult.failed("No swipe moved the content in " + request.maxSwipes() + " attempt(s)."
                        + "\ntotal " + total + "ms", memo.attemptsPath());
            }
            logger.info("ReliableSwipe: SUCCESS — {} swipe(s) done in {} ms (boundary={}, strategy: {})",
                    performed, total, boundary, memo.winnersPath());
            String message = "Performed " + performed + " swipe(s)"
                    + (boundary ? " (stopped at content boundary)" : "")
                    + "\nstrategy: " + memo.winnersPath()
                    + "\ntotal " + total + "ms";
            return SwipeExecutionResult.success(message);
        }
    }

    /**
     * A request without a target, a null lookup and any exception from isDisplayed all read as not
     * visible.
     */
    private boolean isTargetVisible() {
        SwipeTarget target = request.target();
        return (target != null) && isDisplayed(target.locateNow());
    }

    /**
     * Exceptions such as a stale element are swallowed and reported as not displayed, so a check
     * between swipes cannot abort the loop.
     */
    private boolean isDisplayed(WebElement element) {
        try {
            return (element != null) && element.isDisplayed();
        } catch (Exception e) {
            return false;
        }
    }

    private static final double TOP_ANCHOR_FRACTION = 0.25;
    private static final int TOP_ANCHOR_DEADZONE_PX = 100;


    /**
     * Swipes from mid-screen by the distance between the element's centre and a line at 25% of the
     * window height. Example with height 2000: the aim is 500. An element at y 900 with height 200
     * has its centre at 1000, so dy is 500 and it swipes from 1000 to 500 at 40% of the width. A
     * centre at 200 gives dy -300 and a downward swipe from 1000 to 1300.
     */
    private void positionTargetNearTop() {
        try {
            SwipeTarget target = request.target();
            WebElement element = (target == null) ? null : target.locateNow();
            if (element == null) {
                return;
            }
            Point loc = element.getLocation();
            Dimension size = element.getSize();
            Dimension win = driver.manage().window().getSize();

            int targetY = (int) (win.getHeight() * TOP_ANCHOR_FRACTION);
            int anchorY = loc.getY() + size.getHeight() / 2;
            int dy = anchorY - targetY;
            // A centre within 100 px of the aim line is left alone, so small offsets cost no
            // gesture.
            if (Math.abs(dy) <= TOP_ANCHOR_DEADZONE_PX) {
                return;
            }

            int pivotY = win.getHeight() / 2;
            // Clamps the end point to 1..height-1. With height 2000 and dy 1200, the raw end of
            // -200 becomes 1, so one swipe may stop short of the aim line.
            int toY = Math.max(1, Math.min(pivotY - dy, win.getHeight() - 1));
            int swipeX = (int) (win.getWidth() * 0.40);
            logger.info("ReliableSwipe: positioning target near top " + (int) (TOP_ANCHOR_FRACTION * 100) + "% (dy=" + dy + ", swipe " + pivotY + "->" + toY + ")");
            SwipeOps.swipeByCoordinates(driver, swipeX, pivotY, swipeX, toY, 0.5, 1);
        } catch (Exception e) {
            // Any lookup, geometry or gesture error only skips positioning; the caller has already
            // counted the target as reached.
            logger.info("ReliableSwipe: top-anchor positioning skipped (" + e.getMessage() + ")");
        }
    }

    /**
     * Pushes snapshot depth and the animation cool-off, in milliseconds, to the driver on the
     * first call only.
     */
    private void ensureSessionConfigured() {
        if (sessionConfigured) {
            return;
        }
        // Apply session-wide settings once per engine.
        SwipeOps.setSessionSettings(driver, cfg.snapshotMaxDepth, cfg.waits.animationCoolOff.toMillis());
        logger.debug("ReliableSwipe: session settings applied");
        sessionConfigured = true;
    }

    /**
     * The silent-failure probe runs only before ladder strategies, never before the default drag,
     * and disabled strategies are skipped without probing. A detected non-swipe cause ends this
     * pass as FAILED at once.
     */
    private SwipeOutcome attemptAllMechanisms(SwipeContext ctx) {
        // Pass 1: the default drag strategy, verified.
        if (attempt(ctx, defaultStrategy)) {
            return SwipeOutcome.MOVED;
        }
        // Pass 2+: walk the ladder (memo winner first), probing for a non-swipe cause before each escalation.
        for (SwipeStrategy strategy : ladder.ordered(memo.lastWinner())) {
            if (!cfg.isStrategyEnabled(strategy)) {
                continue;
            }
            if (silentProbe.indicatesNonSwipeCause(ctx)) {
                logger.warn("ReliableSwipe: non-swipe cause detected, stopping escalation");
                return SwipeOutcome.FAILED;
            }
            if (attempt(ctx, strategy)) {
                return SwipeOutcome.MOVED;
            }
        }
        return SwipeOutcome.FAILED;
    }

    /**
     * Captures the anchor before the gesture, so each strategy is judged against the screen as it
     * stood just before it ran, not before the first strategy.
     */
    private boolean attempt(SwipeContext ctx, SwipeStrategy strategy) {
        Anchor before = displacement.capture(ctx);
        reporter.strategyAttempted(strategy.id());
        logger.info("ReliableSwipe: trying strategy " + strategy.id() + ", anchor before " + before);
        long startMs = System.currentTimeMillis();
        try {
            strategy.perform(ctx);
        } catch (Exception e) {
            // Handleable runtime exceptions propagate without recording an attempt. Everything
            // else, including checked exceptions, is recorded and treated as this strategy losing.
            if ((e instanceof RuntimeException) && SwipeRecovery.isHandleable(e)) {
                throw (RuntimeException) e;
            }
            ctx.diagnosis.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
            memo.recordAttempt(strategy.id(), System.currentTimeMillis() - startMs);
            logger.warn("ReliableSwipe: strategy " + strategy.id() + " threw, moving on - " + e.getMessage());
            return false; // try the next strategy
        }

        // Covers only perform(), so recorded attempt and winner times exclude the settle wait that
        // follows.
        long durationMs = System.currentTimeMillis() - startMs;
        memo.recordAttempt(strategy.id(), durationMs);

        // Waits before measuring, so the comparison sees where the content came to rest.
        ctx.sleep(cfg.waits.settleAfterSwipe);
        if (displacement.moved(ctx, before)) {
            memo.recordWinner(strategy.id(), durationMs);
            reporter.strategyWon(strategy.id());
            return true;
        }
        logger.warn("ReliableSwipe: strategy " + strategy.id() + " did not move content");
        return false;
    }

}
