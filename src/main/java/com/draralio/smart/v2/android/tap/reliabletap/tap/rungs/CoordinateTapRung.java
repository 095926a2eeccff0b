/*
 * Taps the centre of the element's rectangle by screen coordinates, if the config enables this
 * fallback. It reads the rect, computes the centre, issues the coordinate tap through the driver
 * and reports the centre as a workaround event. Any exception during these steps is recorded on
 * the context and yields UNRESOLVED.
 */
package com.draralio.smart.v2.android.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;
import com.draralio.smart.v2.android.tap.reliabletap.report.ReportEvent;

import org.openqa.selenium.Rectangle;

/** tap.coordinates — the last resort: tap the element's computed centre coordinates. {@code scope: v1}. */
public final class CoordinateTapRung implements Rung {

    @Override public String id() { return "tap.coordinates"; }

    @Override public Scope scope() { return Scope.V1; }

    @Override
    public boolean applies(DiagnosisContext ctx) {
        // The decision rests only on the config flag, not on any element state.
        return ctx.cfg.coordinateFallbackEnabled;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        try {
            Rectangle r = AndroidOps.rect(ctx.element());
            // Integer division truncates: x=100, width=51 gives cx=100+25=125.
            int cx = r.getX() + r.getWidth() / 2;
            int cy = r.getY() + r.getHeight() / 2;
            ctx.logger.info("ReliableTap(Android)[" + id() + "]: targeted taps exhausted, tapping by coordinates at "
                    + cx + "," + cy + " as last resort");
            AndroidOps.tapByCoordinates(ctx.driver, cx, cy);
            ctx.reporter.workaround(new ReportEvent(id(), "coordinate-tap", "centre " + cx + "," + cy));
            ctx.logger.info("ReliableTap(Android)[" + id() + "]: coordinate tap issued, ending recovery as success");
            // Success means only that the coordinate tap call returned; the element is not
            // re-checked afterwards.
            return Outcome.RESOLVED;
        } catch (Exception e) {
            ctx.record(e);
            ctx.logger.warn("ReliableTap(Android)[" + id() + "]: coordinate tap failed - " + e.getMessage());
            return Outcome.UNRESOLVED;
        }
    }
}
