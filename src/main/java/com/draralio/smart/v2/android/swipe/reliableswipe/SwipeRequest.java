/*
 * Immutable description of one swipe job: direction, mode, an optional target and a cap on swipes,
 * with a one-line text form.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe;

public final class SwipeRequest {

    private final Direction direction;
    private final Mode mode;
    private final SwipeTarget target;
    private final int maxSwipes;

    public SwipeRequest(Direction direction, Mode mode, SwipeTarget target, int maxSwipes) {
        this.direction = direction;
        this.mode = mode;
        this.target = target;
        this.maxSwipes = maxSwipes;
    }

    public Direction direction() { return direction; }
    public Mode mode() { return mode; }
    public SwipeTarget target() { return target; }
    public int maxSwipes() { return maxSwipes; }

    public String describe() {
        // Gives mode, a space, then direction, followed by " -> " and the target's description
        // only when a target is set; a null target adds nothing.
        return mode + " " + direction
                + (target != null ? " -> " + target.describe() : "");
    }
}
