/*
 * Taps the centre of the current element's rectangle by screen coordinates when the configuration
 * enables this fallback, and reports the tap as a workaround. Any exception from reading the rect
 * or tapping is recorded on the context and becomes UNRESOLVED instead of propagating.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.AppiumOps;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;
import com.draralio.smart.v2.ios.tap.reliabletap.report.ReportEvent;

import org.openqa.selenium.Rectangle;

/** Last resort: tap the element's centre by coordinates. */
public final class CoordinateTapRung implements Rung {

    @Override
    public String id() { return "tap.coordinates"; }

    @Override
    public Scope scope() { return Scope.V1; }

    @Override
    public boolean applies(DiagnosisContext ctx) {
        // Gated only by configuration, not by the element's state.
        return ctx.cfg.coordinateFallbackEnabled;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        try {
            Rectangle r = AppiumOps.rect(ctx.element());
            // Integer division truncates: a rect at x=100 with width 51 gives 100 + 25 = 125.
            int x = r.getX() + r.getWidth() / 2;
            int y = r.getY() + r.getHeight() / 2;
            ctx.logger.info("ReliableTap[" + id() + "]: targeted taps exhausted, tapping by coordinates at " + x + "," + y + " as last resort");
            AppiumOps.tapByCoordinates(ctx.driver, x, y);
            // Reached only after the tap call returns, so a tap that throws never produces a
            // workaround event.
            ctx.reporter.workaround(new ReportEvent(id(), "coordinate-tap", "centre " + x + "," + y));
            ctx.logger.info("ReliableTap[" + id() + "]: coordinate tap issued, ending recovery as success");
            return Outcome.RESOLVED;
        } catch (Exception e) {
            ctx.record(e);
            ctx.logger.warn("ReliableTap[" + id() + "]: coordinate tap failed - " + e.getMessage());
            return Outcome.UNRESOLVED;
        }
    }
}
