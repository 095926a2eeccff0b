package com.draralio.smart.v2.ios.swipe.reliableswipe.config;

import com.draralio.smart.v2.ios.swipe.reliableswipe.core.Retry;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Complete configuration for ReliableSwipe. All fields have defaults; override as needed.
 * <p>
 * Kept as ONE object (no setters) so the full wait budget is visible in one place.
 */
public final class SwipeConfig {

    /* ---- which strategies are enabled ---- */
    public SwipeDepth depth = SwipeDepth.FULL;

    /* ---- thresholds ---- */
    /**
     * Minimum fingertip displacement (px) for a swipe to count as "moved"
     */
    public int displacementThresholdPx = 20;
    /**
     * Consecutive no-op ends before declaring boundary reached
     */
    public int boundaryNoMoveCount = 2;

    /* ---- gesture geometry (fractions of screen size — device/resolution agnostic) ---- */
    /**
     * x of the vertical drag lane
     */
    public double neutralLaneXpct = 0.10;
    /**
     * y of the horizontal drag lane
     */
    public double neutralLaneYpct = 0.50;
    /**
     * swipe band start (top/left)
     */
    public double bandStartPct = 0.15;
    /**
     * swipe band end (bottom/right)
     */
    public double bandEndPct = 0.85;
    /**
     * minimum drag distance as a fraction of the axis
     */
    public double minDistancePct = 0.25;

    /* ---- strategy enable flags ---- */
    /**
     * Enables the V2 strategies; off by default
     */
    public boolean keysStrategyEnabled = false;

    /* ---- debug ---- */
    public boolean reportEvents = true;
    public int snapshotMaxDepth = 50;

    /* ---- wait budget owned by this class ---- */
    public final SwipeDurations waits = new SwipeDurations();

    /**
     * Suppliers build the Retry each time one is asked for, so a change to waits made after
     * construction still applies.
     */
    private final Map<String, Supplier<Retry>> retryByUnit = new HashMap<>(); // built when asked: waits set later apply

    public SwipeConfig() {
        // The "swipe" unit gets 3 attempts and reads waits.interGestureSpace when the policy is
        // requested, not here.
        retryByUnit.put("swipe", () -> new Retry(3, waits.interGestureSpace));
    }

    public static SwipeConfig defaults() {
        return new SwipeConfig();
    }

    /**
     * Retry policy registered for a repeat unit; a single attempt if none is registered.
     */
    public Retry retriesFor(String unit) {
        // An unregistered unit gets Retry.once(): one attempt and zero settle. Every call returns
        // a new Retry.
        return retryByUnit.getOrDefault(unit, Retry::once).get();
    }

    /**
     * Decides inclusion in the strategy box. Pure function of config — no driver access.
     */
    public boolean isStrategyEnabled(SwipeStrategy strategy) {
        // OFF overrides everything, including keysStrategyEnabled.
        if (depth == SwipeDepth.OFF) return false;
        // This is checked before MINIMAL, so V2 strategies follow only their flag under both
        // MINIMAL and FULL.
        if (strategy.scope() == Scope.V2) return keysStrategyEnabled;
        // Under MINIMAL the only V1 strategy kept is the one whose id is exactly "drag".
        if (depth == SwipeDepth.MINIMAL) return strategy.id().equals("drag");
        return true;
    }
}
