package com.draralio.smart.v2.android.swipe.reliableswipe;

/**
 * A swipe direction.
 */
public enum Direction {
    /**
     * DirectionalSwipe takes direction names as strings such as "bottomToTop", not this enum.
     */
    UP, DOWN, LEFT, RIGHT
}
