/*
 * Mutable settings for swipes: thresholds, lane and band fractions, strategy gating and per-unit
 * retry policies. isStrategyEnabled decides from depth and scope whether a strategy may run, and
 * retriesFor hands out a Retry for a named unit.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.config;

import com.draralio.smart.v2.android.swipe.reliableswipe.core.Retry;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class SwipeConfig {

    public SwipeDepth depth = SwipeDepth.FULL;

    public int displacementThresholdPx = 20;

    public int boundaryNoMoveCount = 2;

    public double neutralLaneXpct = 0.10;
    public double neutralLaneYpct = 0.50;
    public double bandStartPct = 0.15;
    public double bandEndPct = 0.85;
    public double minDistancePct = 0.25;

    public boolean keysStrategyEnabled = false;

    public boolean reportEvents = true;

    public int snapshotMaxDepth = 50;

    public final SwipeDurations waits = new SwipeDurations();

    private final Map<String, Supplier<Retry>> retryByUnit = new HashMap<>(); // built when asked: waits set later apply

    public SwipeConfig() {
        // With default waits this yields 3 attempts spaced 150 ms apart.
        retryByUnit.put("swipe", () -> new Retry(3, waits.interGestureSpace));
    }

    public static SwipeConfig defaults() {
        return new SwipeConfig();
    }

    public Retry retriesFor(String unit) {
        // Unknown units fall back to a single attempt with no settle wait.
        return retryByUnit.getOrDefault(unit, Retry::once).get();
    }

    public boolean isStrategyEnabled(SwipeStrategy strategy) {
        if (depth == SwipeDepth.OFF) return false;
        // V2 strategies depend only on keysStrategyEnabled, so MINIMAL and FULL do not change
        // them; OFF still disables them.
        if (strategy.scope() == Scope.V2) return keysStrategyEnabled;
        if (depth == SwipeDepth.MINIMAL) return strategy.id().equals("drag");
        return true;
    }
}
