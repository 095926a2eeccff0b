package com.draralio.smart.v2.ios.enter.reliableenter.config;

import com.draralio.smart.v2.ios.enter.reliableenter.core.Retry;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** enter recovery config: depth + report events, per-rung
 * internal retry count and fixed wait durations. */
public final class EnterRecoveryConfig {
  public EnterRecoveryDepth depth = EnterRecoveryDepth.FULL;
  public boolean reportEvents = true;

  public int scrollMaxPasses = 8;
  public String scrollDirection = "down";
  public boolean secureFieldDetectionEnabled = true;

  // post-entry verification polling.
  public Duration verifyPollTimeout = Duration.ofSeconds(2);
  public Duration verifyPollInterval = Duration.ofMillis(200);

  public final Durations waits = new Durations();

  private final Map<String, Supplier<Retry>> retryByRung = new HashMap<>(); // built when asked: waits set later apply

  public EnterRecoveryConfig() {
    // default internal retry counts for rungs that rely on repeated attempts to be effective.
    retryByRung.put("find.refind", () -> new Retry(3, Duration.ofMillis(300)));
    retryByRung.put("find.waitForPage", () -> new Retry(3, waits.findRetrySettle));
  }

  public static EnterRecoveryConfig defaults() { return new EnterRecoveryConfig(); }

  public Retry retriesFor(Rung rung) {
    // Rung ids missing from the map get a single attempt. A new Retry is supplied on every call.
    return retryByRung.getOrDefault(rung.id(), Retry::once).get();
  }

  /** the depth gate: OFF disables every rung, V2-scoped rungs are never enabled,
   * MINIMAL allows only refind rungs and enter.tapToFocus. */
  public boolean isRungEnabled(Rung rung) {
    if (depth == EnterRecoveryDepth.OFF) return false;
    // The V2 check runs before the depth checks, so V2 rungs stay off even at FULL.
    if (rung.scope() == Scope.V2) return false;
    if (depth == EnterRecoveryDepth.MINIMAL) {
      // Any id ending in "refind" passes, for example "find.refind".
      return rung.id().endsWith("refind") || rung.id().equals("enter.tapToFocus"); 
    }
    return true;                                   // FULL runs everything
  }
}
