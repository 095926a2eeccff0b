package com.draralio.smart.v2.android.tap.reliabletap.tap;

import com.draralio.smart.v2.android.tap.reliabletap.core.Ladder;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.tap.rungs.CoordinateTapRung;
import com.draralio.smart.v2.android.tap.reliabletap.tap.rungs.DisabledBranchRung;
import com.draralio.smart.v2.android.tap.reliabletap.tap.rungs.NotHittableScrollRung;
import com.draralio.smart.v2.android.tap.reliabletap.tap.rungs.OverlayWaitRung;
import com.draralio.smart.v2.android.tap.reliabletap.tap.rungs.StaleRefindRung;

import java.util.List;

/**
 * Diagnosis ladder for a failed tap: five rungs, tried in order, ending with the coordinate-tap
 * fallback.
 */
public final class TapDiagnosisLadder {

    private TapDiagnosisLadder() {}

    /** The tap ladder, rungs in the order they are tried. */
    public static Ladder build() {
        // Order matters: a stale handle is re-found before later rungs read hittability or enabled
        // state from it, and the coordinate tap stays last because it ends recovery as success
        // without checking where the tap landed.
        List<Rung> rungs = List.of(
                new StaleRefindRung(),
                new NotHittableScrollRung(),
                new DisabledBranchRung(),
                new OverlayWaitRung(),
                new CoordinateTapRung()
        );
        return new Ladder("tap", rungs);
    }
}
