package com.draralio.smart.v2.android.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

/**
 * tap.overlayWait — wait for a blocking overlay to clear, then re-tap. {@code scope: v1}.
 *
 * Does not override {@code applies}, so it is consulted whenever the earlier rungs did not resolve
 * the tap. The wait is bounded by {@code waits.overlayWait} and fires no dismissal action.
 */
public final class OverlayWaitRung implements Rung {

    @Override public String id() { return "tap.overlayWait"; }

    @Override public Scope scope() { return Scope.V1; }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        // Set without detecting any overlay; it only records that this rung ran.
        ctx.bundle.overlayPresent = true;
        ctx.logger.info("ReliableTap(Android)[" + id() + "]: waiting up to " + ctx.cfg.waits.overlayWait.toMillis()
                + "ms for a blocking overlay to clear, then re-tapping");
        // A fixed sleep for the whole overlayWait, not a poll, so it never returns early when the
        // overlay clears sooner.
        ctx.sleep(ctx.cfg.waits.overlayWait);
        // Re-taps the current handle without re-finding it first.
        if (ctx.tryTap()) {
            ctx.logger.info("ReliableTap(Android)[" + id() + "]: re-tap succeeded after overlay wait, ending recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableTap(Android)[" + id() + "]: re-tap failed after overlay wait, moving to next step");
        return Outcome.UNRESOLVED;
    }
}
