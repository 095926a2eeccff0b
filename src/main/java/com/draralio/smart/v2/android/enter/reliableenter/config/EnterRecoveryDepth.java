/*
 * Depths that isRungEnabled checks; OFF allows no rung, FULL allows all non-V2 rungs.
 */
package com.draralio.smart.v2.android.enter.reliableenter.config;

public enum EnterRecoveryDepth {
    OFF,
    MINIMAL,
    FULL
}
