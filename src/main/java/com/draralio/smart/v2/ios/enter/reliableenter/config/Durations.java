/*
 * Holds the mutable settle and pacing delays that recovery steps sleep for. EnterRecoveryConfig
 * owns one instance as waits, and its retry supplier reads findRetrySettle only when called, so
 * later changes apply.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.config;

import java.time.Duration;

/** named settle delays used by the recovery steps. */
public final class Durations {
  public Duration findRetrySettle = Duration.ofMillis(700);
  public Duration scrollPassSettle = Duration.ofMillis(300);
  public Duration postFocusSettle = Duration.ofMillis(300);
  public Duration keyboardSettle = Duration.ofMillis(400);
  public Duration verifySettle = Duration.ofMillis(200);
  public Duration verifyPoll = Duration.ofMillis(200);
  public Duration interCharDelay = Duration.ofMillis(120);
  public Duration interKeyDelay = Duration.ofMillis(80);
  public Duration keypadTapSettle = Duration.ofMillis(150);
}
