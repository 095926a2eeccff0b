/*
 * Two strategy groups; SwipeConfig gates V2 by a separate flag.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.core;

public enum Scope {

    V1,

    V2
}
