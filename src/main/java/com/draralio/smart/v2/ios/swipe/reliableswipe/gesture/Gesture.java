/*
 * Immutable value: all five fields are public final and set once by the constructor, which accepts
 * any values without checks.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.gesture;

/** One drag from (fromX, fromY) to (toX, toY) in window pixels, taking durationSeconds. */
public final class Gesture {

    public final int fromX;
    public final int fromY;
    public final int toX;
    public final int toY;
    public final double durationSeconds;

    public Gesture(int fromX, int fromY, int toX, int toY, double durationSeconds) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public String toString() {
        // Renders like (10,20)->(30,40) in 0.5s, with the duration in Java's default double
        // format.
        return "(" + fromX + "," + fromY + ")->(" + toX + "," + toY + ") in " + durationSeconds + "s";
    }
}
