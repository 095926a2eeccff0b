/*
 * Assembles the recovery ladder named "tap" from five rungs in a fixed sequence that ends with the
 * coordinate tap; List.of makes the list immutable and keeps that order.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.tap;

import com.draralio.smart.v2.ios.tap.reliabletap.core.Ladder;
import com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs.CoordinateTapRung;
import com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs.DisabledBranchRung;
import com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs.NotHittableScrollRung;
import com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs.OverlayWaitRung;
import com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs.StaleRefindRung;

import java.util.List;

/** Builds the tap {@link Ladder} with its fixed order of rungs. */
public final class TapDiagnosisLadder {

    private TapDiagnosisLadder() {}

    /**
     * Every call builds fresh rung objects and a fresh Ladder, so no instance is shared between
     * callers.
     */
    public static Ladder build() {
        return new Ladder("tap", List.of(
                new StaleRefindRung(),
                new NotHittableScrollRung(),
                new DisabledBranchRung(),
                new OverlayWaitRung(),
                new CoordinateTapRung()));
    }
}
