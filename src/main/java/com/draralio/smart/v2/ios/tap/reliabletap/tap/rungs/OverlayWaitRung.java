/*
 * Marks an overlay as present in the bundle, sleeps for the configured overlay wait and then
 * attempts one re-tap, resolving only if that tap succeeds.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;

/** Blocking overlay: flag it in the bundle, wait it out, re-tap. */
public final class OverlayWaitRung implements Rung {

    @Override
    public String id() { return "tap.overlayWait"; }

    @Override
    public Scope scope() { return Scope.V1; }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        // The flag is set before the wait, so it stays true in the bundle even when the re-tap
        // fails.
        ctx.bundle.overlayPresent = true;
        ctx.logger.info("ReliableTap[" + id() + "]: waiting up to " + ctx.cfg.waits.overlayWait.toMillis()
                + "ms for a blocking overlay to clear, then re-tapping");
        // A single sleep of the configured duration rather than a check for the overlay; the
        // re-tap follows it.
        ctx.sleep(ctx.cfg.waits.overlayWait);
        if (ctx.tryTap()) {
            ctx.logger.info("ReliableTap[" + id() + "]: re-tap succeeded after overlay wait, ending recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableTap[" + id() + "]: re-tap failed after overlay wait, moving to next step");
        return Outcome.UNRESOLVED;
    }
}
