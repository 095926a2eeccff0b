/*
 * Builds the find ladder, where list position is recovery order: Ladder climbs front to back, so
 * WaitForPageRung and ScrollToFindRung are tried before SwitchContextRung, and PlainRefindRung
 * comes last.
 */
package com.draralio.smart.v2.android.enter.reliableenter.find;

import com.draralio.smart.v2.android.enter.reliableenter.core.Ladder;
import com.draralio.smart.v2.android.enter.reliableenter.find.rungs.PlainRefindRung;
import com.draralio.smart.v2.android.enter.reliableenter.find.rungs.ScrollToFindRung;
import com.draralio.smart.v2.android.enter.reliableenter.find.rungs.SwitchContextRung;
import com.draralio.smart.v2.android.enter.reliableenter.find.rungs.WaitForPageRung;

import java.util.List;

/**
 * The ordered "find" recovery ladder:
 * <ol>
 *   <li>{@link WaitForPageRung}</li>
 *   <li>{@link ScrollToFindRung}</li>
 *   <li>{@link SwitchContextRung}</li>
 *   <li>{@link PlainRefindRung}</li>
 * </ol>
 */
public final class FindDiagnosisLadder {

    private FindDiagnosisLadder() {
    }

    /**
     * Each call creates fresh rung instances inside an unmodifiable List.of list.
     */
    public static Ladder build() {
        return new Ladder("find", List.of(
                new WaitForPageRung(),
                new ScrollToFindRung(),
                new SwitchContextRung(),
                new PlainRefindRung()));
    }
}
