package com.draralio.smart.v2.ios.enter.reliableenter.recovery;

import com.draralio.smart.v2.ios.enter.reliableenter.core.Ladder;
import com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs.CharByCharRetypeRung;
import com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs.ClickAndEnterFocusedRung;
import com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs.RelocateRetypeRung;
import com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs.SystemKeypadRung;
import com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs.TapToFocusRetypeRung;
import com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs.W3cActionsEnterRung;

import java.util.List;

/** The v1 recovery ladder; rungs are tried in the order listed below. */
public final class RecoveryLadder {

  /**
   * Holds only the static factory; never instantiated.
   */
  private RecoveryLadder() { }

  /**
   * Builds a new ladder with new rung instances on every call, so ladders never share rung
   * objects.
   */
  public static Ladder build() {
    // List order is the try order. List.of gives a fixed list that rejects null entries.
    return new Ladder("recovery", List.of(
        new ClickAndEnterFocusedRung(),     // 1. re-find, keyboard re-check + dismiss, tap to focus, type on the focused element
        new TapToFocusRetypeRung(),         // 2. keyboard re-check + visibility gate, tap to focus, then retype (no clear beforehand)
        new RelocateRetypeRung(),           // 3. scroll to bring element into view, re-find, retype
        new W3cActionsEnterRung(),          // 4. retype the value via W3C Actions key dispatch
        new CharByCharRetypeRung(),         // 5. retype one character at a time with inter-key delays
        new SystemKeypadRung()));           // 6. last resort: tap-type using on-screen keyboard keys (skips when the key isn't there)
  }
}
