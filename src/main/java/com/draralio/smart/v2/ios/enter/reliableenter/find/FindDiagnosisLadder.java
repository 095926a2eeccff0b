/*
 * Builds the ladder named find, whose rungs run in list order: a plain re-find, scrolling, a
 * WebView context attempt, then a last plain re-find.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.find;

import com.draralio.smart.v2.ios.enter.reliableenter.core.Ladder;
import com.draralio.smart.v2.ios.enter.reliableenter.find.rungs.PlainRefindRung;
import com.draralio.smart.v2.ios.enter.reliableenter.find.rungs.ScrollToFindRung;
import com.draralio.smart.v2.ios.enter.reliableenter.find.rungs.SwitchContextRung;
import com.draralio.smart.v2.ios.enter.reliableenter.find.rungs.WaitForPageRung;

import java.util.List;

/** Rungs of the find-recovery ladder, for when the element cannot be found. */
public final class FindDiagnosisLadder {
    private FindDiagnosisLadder() {
    }

    public static Ladder build() {
        // Order matters because Ladder stops at the first rung that resolves, so later rungs run
        // only when every earlier one stayed unresolved or was skipped.
        return new Ladder("find", List.of(
                new WaitForPageRung(),
                new ScrollToFindRung(),
                new SwitchContextRung(),
                new PlainRefindRung()
        ));
    }
}
