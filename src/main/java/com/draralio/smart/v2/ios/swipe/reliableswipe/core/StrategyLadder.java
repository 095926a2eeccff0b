package com.draralio.smart.v2.ios.swipe.reliableswipe.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered strategy ladder, with optional <b>smart re-anchor</b> to the last winner.
 * <p>
 * Never mutates registration order. Re-anchoring is pure priority reshuffling — it never
 * disables any swipe method.
 */
public final class StrategyLadder {

    /**
     * The list is stored as given, so later changes to it show up here.
     */
    private final List<SwipeStrategy> strategies;

    public StrategyLadder(List<SwipeStrategy> strategies) {
        this.strategies = strategies;
    }

    /**
     * Strategies reordered to try {@code lastWinner} first. Null winner = the registered list as is.
     */
    public List<SwipeStrategy> ordered(String lastWinner) {
        // Without a winner, the stored list itself is returned, not a copy.
        if (lastWinner == null) return strategies;
        List<SwipeStrategy> out = new ArrayList<>();
        // Every strategy with the winner's id goes first, then the rest, each in registration
        // order. An unknown id gives registration order in a new list.
        for (SwipeStrategy s : strategies) if (s.id().equals(lastWinner)) out.add(s);
        for (SwipeStrategy s : strategies) if (!s.id().equals(lastWinner)) out.add(s);
        return out;
    }

    public boolean isEmpty() {
        return strategies.isEmpty();
    }
}
