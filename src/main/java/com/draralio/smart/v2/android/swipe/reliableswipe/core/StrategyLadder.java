/*
 * Orders strategies so the last winner is tried first.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.core;

import java.util.ArrayList;
import java.util.List;

public final class StrategyLadder {

    private final List<SwipeStrategy> strategies;

    public StrategyLadder(List<SwipeStrategy> strategies) {
        this.strategies = strategies;
    }

    public List<SwipeStrategy> ordered(String lastWinner) {
        // With no winner, the held list itself is returned, not a copy.
        if (lastWinner == null) return strategies;
        List<SwipeStrategy> out = new ArrayList<>();
        for (SwipeStrategy s : strategies) {
            // Every strategy sharing the winner's id moves to the front, keeping relative order;
            // e.g. [a,b,c] with winner b gives [b,a,c].
            if (s.id().equals(lastWinner)) out.add(s);
        }
        for (SwipeStrategy s : strategies) {
            if (!s.id().equals(lastWinner)) out.add(s);
        }
        return out;
    }

    public boolean isEmpty() {
        return strategies.isEmpty();
    }
}
