package com.draralio.smart.v2.android.tap.reliabletap.config;

import com.draralio.smart.v2.android.tap.reliabletap.core.Retry;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Recovery configuration. Start from {@link #defaults()}. */
public final class RecoveryConfig {

    public RecoveryDepth depth = RecoveryDepth.FULL;

    public boolean keyboardGateEnabled = true;

    /** Below this fraction of viewport height is "behind keyboard" zone. */
    public double keyboardZonePct = 0.4;

    public boolean coordinateFallbackEnabled = true;

    /** Emit rungAttempted/rungWorked events. */
    public boolean reportEvents = true;

    public int scrollMaxPasses = 8;

    // Scroll pass direction ("down" or "up").
    public String scrollDirection = "down";

    /**
     * Tap settle gate. OFF by default. Enable to add a post-tap verification.
     */
    public boolean tapSettleEnabled = false;

    /** Seconds to wait for idle after tap. */
    public int waitForIdleTimeoutSeconds = 3;

    /** Seconds for the screen to change after tap (success signal). */
    public int actionAcknowledgmentTimeoutSeconds = 2;

    /** Max time to wait for the UI to become quiet before an element interaction. */
    public Duration quietSettleTimeout = Duration.ofSeconds(3);

    public Duration quietPollInterval = Duration.ofMillis(300);

    /** Poll hittable/visible before the tap. ON by default. */
    public boolean waitHittableVisibleEnabled = true;

    /** Max wall-clock time to wait for the element to be hittable+visible before the tap. */
    public Duration hittableVisibleTimeout = Duration.ofSeconds(10);

    /** Poll interval for the hittable/visible readiness check. */
    public Duration hittableVisiblePoll = Duration.ofMillis(250);

    /** How the reliable tap fires when the element is already stable. */
    public enum TapMethod {
        /** Plain server click ({@code element.click()}). */
        CLICK,
        /** Gesture tap at center with a {@code tapHoldMillis} dwell. */
        CLICK_GESTURE,
        /** Long-click gesture at center with a {@code tapHoldMillis} dwell; for long-press targets. */
        LONG_CLICK_GESTURE,
        /** W3C dwell tap with a configurable {@code w3cDwellMillis} dwell. */
        W3C_DWELL_TAP
    }

    public TapMethod happyPathTap = TapMethod.CLICK;

    /** Press-and-release dwell (ms) for {@link TapMethod#CLICK_GESTURE} / {@link TapMethod#LONG_CLICK_GESTURE}. */
    public long tapHoldMillis = 50;

    /** Dwell (ms) for {@link TapMethod#W3C_DWELL_TAP}. */
    public long w3cDwellMillis = 120;

    /** Step durations. */
    public final Durations waits = new Durations();

    private final Map<String, Supplier<Retry>> retryByRung = new HashMap<>(); // built when asked: waits set later apply

    /**
     * Keys must equal Rung.id() exactly. Any other rung falls back to Retry.once().
     */
    public RecoveryConfig() {
        retryByRung.put("tap.staleRefind", () -> new Retry(3, waits.staleSettle));
        // This 300 ms settle is fixed here and is not taken from waits.
        retryByRung.put("find.refind",      () -> new Retry(3, Duration.ofMillis(300)));
        retryByRung.put("find.waitForPage", () -> new Retry(3, waits.findRetrySettle));
    }

    /** Default configuration (full coverage). */
    public static RecoveryConfig defaults() {
        // Each call returns an independent instance with its own Durations and retry map.
        return new RecoveryConfig();
    }

    /** Retry policy for a rung. */
    public Retry retriesFor(Rung rung) {
        // A new Retry is built on every call, so current waits values apply. Unknown ids get one
        // attempt with no settle.
        return retryByRung.getOrDefault(rung.id(), Retry::once).get();
    }

    /** Whether this rung is active at this depth. */
    public boolean isRungEnabled(Rung rung) {
        // OFF takes priority over everything else, then V2 scope. V2 rungs never run, not even at
        // FULL.
        if (depth == RecoveryDepth.OFF) return false;
        if (rung.scope() == Scope.V2) return false;
        if (depth == RecoveryDepth.MINIMAL) {
            // The suffix check ignores case, so tap.staleRefind and find.refind qualify, while
            // find.waitForPage does not. tap.coordinates must match exactly.
            return rung.id().toLowerCase().endsWith("refind") || rung.id().equals("tap.coordinates");
        }
        return true;
    }
}
