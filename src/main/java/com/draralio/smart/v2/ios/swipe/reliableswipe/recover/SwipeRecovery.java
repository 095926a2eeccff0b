package com.draralio.smart.v2.ios.swipe.reliableswipe.recover;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeOutcome;

import java.util.Locale;

import org.openqa.selenium.InvalidArgumentException;
import org.openqa.selenium.StaleElementReferenceException;

/**
 * Recognizes known native failures of a swipe attempt, applies a fix and re-attempts once,
 * rather than letting the raw exception kill the run.
 *
 * <p>Recognized shapes: a coordinate error, a stale element, and a snapshot timeout (which lowers
 * the snapshot depth before retrying). Anything else is not retried: it is recorded in the diagnosis
 * and reported as {@link SwipeOutcome#FAILED}.</p>
 */
public final class SwipeRecovery {

    private SwipeRecovery() {
    }

    /**
     * True if {@code t} is one of the shapes this class knows how to fix-and-retry.
     */
    public static boolean isHandleable(Throwable t) {
        // t must be non-null, since getMessage is called on it. These checks mirror the catch
        // clauses in guard, so a shape added there must be added here too.
        if (t instanceof InvalidArgumentException || t instanceof StaleElementReferenceException) return true;
        String m = t.getMessage();
        // Locale.ROOT keeps the lowercasing independent of the default locale. A null message
        // counts as not recognized.
        return m != null && m.toLowerCase(Locale.ROOT).contains("snapshot");
    }

    /**
     * Runs {@code attempt}; if it throws a recognized shape, applies the matching fix and retries ONCE.
     * Returns the outcome on success, or {@link SwipeOutcome#FAILED} if it still fails — so the caller
     * fails cleanly rather than throwing a raw native stack.
     */
    public static SwipeOutcome guard(SwipeContext ctx, Attempt attempt) {
        try {
            return attempt.run();
        } catch (InvalidArgumentException e) {
            ctx.logger.warn("ReliableSwipe[recover]: coords out of bounds, retrying with fresh clamped coordinates");
            return retryOnce(ctx, attempt);
        } catch (StaleElementReferenceException e) {
            ctx.logger.warn("ReliableSwipe[recover]: stale container, re-resolving and retrying");
            return retryOnce(ctx, attempt);
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so an exception without a message
            // reaches the unrecognized branch instead of throwing here.
            String m = String.valueOf(e.getMessage());
            if (m.toLowerCase(Locale.ROOT).contains("snapshot")) {
                // Halves the depth with a floor of 20: 50 gives 25, 30 gives 20, and 20 stays 20.
                // A depth already below 20, such as 10, is raised to 20.
                int lowered = Math.max(20, ctx.cfg.snapshotMaxDepth / 2);
                // Written back to the shared config, so later attempts with this context keep the
                // lowered depth.
                ctx.cfg.snapshotMaxDepth = lowered;
                SwipeOps.setSessionSettings(ctx.driver, lowered, ctx.cfg.waits.animationCoolOff.toMillis());
                ctx.logger.warn("ReliableSwipe[recover]: snapshot timeout, lowered snapshotMaxDepth to "
                        + lowered + ", retrying");
                return retryOnce(ctx, attempt);
            }
            // Unrecognized → no fix and no retry. Surface it cleanly (FAILED + lastException in the
            // diagnosis) so the caller can leave recovery to the session layer.
            ctx.diagnosis.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
            ctx.logger.warn("ReliableSwipe[recover]: unhandled error, failing for session recovery - " + e.getMessage());
            return SwipeOutcome.FAILED;
        }
    }

    /**
     * Retries the SAME attempt exactly once after a fix. A failure here is still contained (FAILED +
     * lastException), never a raw native stack.
     */
    private static SwipeOutcome retryOnce(SwipeContext ctx, Attempt attempt) {
        try {
            // Only one retry in total: anything thrown here, even a recognized shape, ends as
            // FAILED. Errors that are not Exceptions propagate from both places.
            return attempt.run();
        } catch (Exception e) {
            ctx.diagnosis.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
            ctx.logger.warn("ReliableSwipe[recover]: retry after fix failed - " + e.getMessage());
            return SwipeOutcome.FAILED;
        }
    }

    /**
     * The swipe attempt being guarded.
     */
    public interface Attempt {
        /**
         * run declares no checked exceptions, so only unchecked ones can reach guard.
         */
        SwipeOutcome run();
    }
}
