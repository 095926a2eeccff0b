/*
 * Levels that EnterRecoveryConfig.isRungEnabled uses to gate recovery rungs.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.config;

public enum EnterRecoveryDepth { OFF, MINIMAL, FULL }
