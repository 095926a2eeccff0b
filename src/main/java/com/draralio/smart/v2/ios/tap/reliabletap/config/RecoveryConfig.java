package com.draralio.smart.v2.ios.tap.reliabletap.config;

import com.draralio.smart.v2.ios.tap.reliabletap.core.Retry;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Tunable configuration for reliable tap - retry limits, waits and recovery settings. */
public final class RecoveryConfig {

    public enum TapMethod { MOBILE_TAP, TOUCH_AND_HOLD, CLICK, W3C_DWELL_TAP }

    public RecoveryDepth depth = RecoveryDepth.FULL;
    public boolean       keyboardGateEnabled  = true;
    public double        keyboardZonePct      = 0.40;
    public boolean       coordinateFallbackEnabled = true;
    public boolean       reportEvents         = true;
    public int           scrollMaxPasses      = 8;
    public String        scrollDirection      = "down";
    public boolean       tapSettleEnabled     = false;
    public int           animationCoolOffTimeoutSeconds = 2;
    public int           waitForIdleTimeoutSeconds      = 3;
    public int           customSnapshotTimeoutSeconds   = 15;
    public Duration      quietSettleTimeout = Duration.ofSeconds(3);
    public Duration      quietPollInterval  = Duration.ofMillis(300);
    public boolean       waitHittableVisibleEnabled = true;

    public Duration hittableVisibleTimeout = Duration.ofSeconds(10);
    public Duration hittableVisiblePoll    = Duration.ofMillis(250);
    /**
     * Happy-path tap gesture. CLICK (default) = plain {@code element.click()}; the
     * MOBILE_TAP / TOUCH_AND_HOLD / W3C_DWELL_TAP options are alternatives.
     */
    public TapMethod     happyPathTap = TapMethod.CLICK;

    public long          tapHoldMillis = 50;
    /** Tap dwell for the W3C actions path (ms). */
    public long          w3cDwellMillis = 120;

    public final Durations waits = new Durations();

    /** Bounded local retry policy per rung. */
    private final Map<String, Supplier<Retry>> retryByRung = new HashMap<>(); // built when asked: waits set later apply
    {
        // Each supplier reads its wait when retriesFor is called, so a change to waits made after
        // construction still applies. find.refind uses a fixed 300 ms instead.
        retryByRung.put("tap.staleRefind", () -> new Retry(3, waits.staleSettle));
        retryByRung.put("find.refind", () -> new Retry(3, Duration.ofMillis(300)));
        retryByRung.put("find.waitForPage", () -> new Retry(3, waits.findRetrySettle));
    }

    public static RecoveryConfig defaults() { return new RecoveryConfig(); }

    public Retry retriesFor(Rung rung) {
        // A rung with no entry gets a single attempt with no settle. A new Retry is built on every
        // call.
        return retryByRung.getOrDefault(rung.id(), Retry::once).get();
    }

    /** Whether a rung may run at all under the current depth profile (structural filter). */
    public boolean isRungEnabled(Rung rung) {
        // OFF wins over every other check, so no rung runs at all.
        if (depth == RecoveryDepth.OFF) return false;
        // V2 rungs are rejected at every depth, FULL included.
        if (rung.scope() == Scope.V2) return false;
        // MINIMAL keeps ids ending in "refind" in any letter case, e.g. "tap.staleRefind" and
        // "find.refind", plus exactly "tap.coordinates".
        if (depth == RecoveryDepth.MINIMAL) {
            return rung.id().toLowerCase().endsWith("refind") || rung.id().equals("tap.coordinates");
        }
        return true;
    }
}
