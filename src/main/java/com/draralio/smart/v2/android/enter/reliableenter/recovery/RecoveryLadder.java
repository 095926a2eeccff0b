/*
 * Builds a Ladder named "recovery" that holds six entry-recovery rungs in a fixed order. The order
 * runs from re-finding and tapping the field, through scrolling, W3C Actions and char-by-char
 * typing, to on-screen keypad taps.
 */
package com.draralio.smart.v2.android.enter.reliableenter.recovery;

import com.draralio.smart.v2.android.enter.reliableenter.core.Ladder;
import com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs.CharByCharRetypeRung;
import com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs.ClickAndEnterFocusedRung;
import com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs.RelocateRetypeRung;
import com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs.SystemKeypadRung;
import com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs.TapToFocusRetypeRung;
import com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs.W3cActionsEnterRung;

import java.util.List;

public final class RecoveryLadder {

  /**
   * The private constructor leaves the static build method as the only entry point.
   */
  private RecoveryLadder() {}

  public static Ladder build() {
    // Each call creates fresh rung instances. List.of gives an unmodifiable list that keeps this
    // order.
    return new Ladder("recovery", List.of(
        new ClickAndEnterFocusedRung(),
        new TapToFocusRetypeRung(),
        new RelocateRetypeRung(),
        new W3cActionsEnterRung(),
        new CharByCharRetypeRung(),
        new SystemKeypadRung()));
  }
}
