/*
 * Assembles the "find" ladder from four rungs in a fixed order: a plain re-find, scrolling with
 * re-finds, a WebView context attempt, and a final re-find. Each call returns a new Ladder with
 * fresh rung instances in an unmodifiable List.of list.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.find;

import com.draralio.smart.v2.ios.tap.reliabletap.core.Ladder;
import com.draralio.smart.v2.ios.tap.reliabletap.find.rungs.PlainRefindRung;
import com.draralio.smart.v2.ios.tap.reliabletap.find.rungs.ScrollToFindRung;
import com.draralio.smart.v2.ios.tap.reliabletap.find.rungs.SwitchContextRung;
import com.draralio.smart.v2.ios.tap.reliabletap.find.rungs.WaitForPageRung;

import java.util.List;

/**
 * Builds the find diagnosis ladder.
 */
public final class FindDiagnosisLadder {

    private FindDiagnosisLadder() {
    }

    public static Ladder build() {
        return new Ladder("find", List.of(
                new WaitForPageRung(),
                new ScrollToFindRung(),
                new SwitchContextRung(),
                new PlainRefindRung()));
    }
}
