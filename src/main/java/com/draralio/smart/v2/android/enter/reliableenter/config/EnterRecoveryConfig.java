/*
 * Public fields hold defaults that callers overwrite after construction. retriesFor builds a fresh
 * Retry per call from the rung's id, falling back to Retry.once, and isRungEnabled filters rungs
 * by depth and scope.
 */
package com.draralio.smart.v2.android.enter.reliableenter.config;

import com.draralio.smart.v2.android.enter.reliableenter.core.Retry;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Engine configuration: overall depth, timings, and a default per-rung retry map. */
public final class EnterRecoveryConfig {

    public EnterRecoveryDepth depth = EnterRecoveryDepth.FULL;
    public boolean reportEvents = true;
    public int scrollMaxPasses = 8;
    public String scrollDirection = "down";
    public boolean secureFieldDetectionEnabled = true;
    public Duration verifyPollTimeout = Duration.ofSeconds(2);
    public Duration verifyPollInterval = Duration.ofMillis(200);
    public final Durations waits = new Durations();

    private final Map<String, Supplier<Retry>> retryByRung = new HashMap<>(); // built when asked: waits set later apply

    public EnterRecoveryConfig() {
        // Per-rung retry defaults; any unlisted rung falls back to Retry.once().
        retryByRung.put("find.refind",      () -> new Retry(3, Duration.ofMillis(300)));
        retryByRung.put("find.waitForPage", () -> new Retry(3, waits.findRetrySettle));
    }

    public static EnterRecoveryConfig defaults() { return new EnterRecoveryConfig(); }

    public Retry retriesFor(Rung rung) {
        // Each call runs the supplier again and returns a new Retry. For example, "find.refind"
        // gets Retry(3, 300 ms), while an unlisted id such as "enter.relocate" gets Retry.once().
        return retryByRung.getOrDefault(rung.id(), Retry::once).get();
    }

    public boolean isRungEnabled(Rung rung) {
        // Checks run in order: OFF stops everything, then any V2-scoped rung is refused even at
        // FULL depth.
        if (depth == EnterRecoveryDepth.OFF) return false;
        if (rung.scope() == Scope.V2) return false;
        if (depth == EnterRecoveryDepth.MINIMAL) {
            // endsWith matches any id ending in "refind", so "find.refind" passes under MINIMAL
            // but "find.waitForPage" does not.
            return rung.id().endsWith("refind") || rung.id().equals("enter.tapToFocus");
        }
        return true;
    }
}
