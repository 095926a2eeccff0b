package com.draralio.smart.v2.android.swipe.reliableswipe.recover;

import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeOutcome;

import org.openqa.selenium.InvalidArgumentException;
import org.openqa.selenium.StaleElementReferenceException;

/**
 * Recovery and edge-case handling. The handleable causes of failure are InvalidArgumentException
 * (out-of-bounds coords) and StaleElementReferenceException (stale container): each is retried once.
 * All other failures fail for session recovery, with the exception recorded so the diagnosis can
 * attribute the cause of failure. Distinguished by instanceof, not message matching.
 */
public final class SwipeRecovery {

    private SwipeRecovery() {}

    public static boolean isHandleable(Throwable t) {
        // The instanceof checks also accept subclasses of either exception.
        return t instanceof InvalidArgumentException || t instanceof StaleElementReferenceException;
    }

    /**
     * Runs the attempted action, applying the deterministic recovery: re-clamp/re-resolve then retry once.
     */
    public static SwipeOutcome guard(SwipeContext ctx, Attempt attempt) {
        try {
            // Attempt.run declares no checked exceptions, so only unchecked ones arrive here;
            // Errors pass through uncaught.
            return attempt.run();
        } catch (InvalidArgumentException e) {
            ctx.logger.warn("ReliableSwipe[recover]: coords out of bounds, retrying with fresh clamped coordinates");
            // The same attempt runs again, so coordinates are fresh only if the attempt recomputes
            // them on each run.
            return retryOnce(ctx, attempt);
        } catch (StaleElementReferenceException e) {
            ctx.logger.warn("ReliableSwipe[recover]: stale container, re-resolving and retrying");
            return retryOnce(ctx, attempt);
        } catch (Exception e) {
            // The diagnosis keeps the simple class name and message, e.g. "TimeoutException: msg".
            ctx.diagnosis.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
            ctx.logger.warn("ReliableSwipe[recover]: unhandled error, failing for session recovery - " + e.getMessage());
            return SwipeOutcome.FAILED;
        }
    }

    private static SwipeOutcome retryOnce(SwipeContext ctx, Attempt attempt) {
        try {
            // This is the last run, so at most two runs happen, and even a handleable failure here
            // ends as FAILED.
            return attempt.run();
        } catch (Exception e) {
            ctx.diagnosis.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
            ctx.logger.warn("ReliableSwipe[recover]: retry after fix failed - " + e.getMessage());
            return SwipeOutcome.FAILED;
        }
    }

    /** A supplier that performs (and may throw) the swipe attempt. */
    public interface Attempt {
        SwipeOutcome run();
    }
}
