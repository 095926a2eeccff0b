/*
 * Turns a direction into start and end points from the window size: the gesture travels across a
 * band of the screen while holding a fixed lane on the other axis. Every position is a fraction of
 * the current width or height, so the same builder fits any screen.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.gesture;

import com.draralio.smart.v2.android.swipe.reliableswipe.Direction;

import io.appium.java_client.android.AndroidDriver;

import org.openqa.selenium.Dimension;

public final class GestureBuilder {

    private final double laneXpct;
    private final double laneYpct;
    private final double bandStartPct;
    private final double bandEndPct;
    private final double durationSeconds;

    public GestureBuilder(double laneXpct, double laneYpct,
                          double bandStartPct, double bandEndPct,
                          double durationSeconds) {
        this.laneXpct = laneXpct;
        this.laneYpct = laneYpct;
        this.bandStartPct = bandStartPct;
        this.bandEndPct = bandEndPct;
        this.durationSeconds = durationSeconds;
    }

    public Gesture build(AndroidDriver driver, Direction direction) {
        Dimension size = driver.manage().window().getSize();
        int w = size.getWidth();
        int h = size.getHeight();
        // The same band fractions apply to both axes, e.g. 0.15 and 0.85 on a 1080x2400 screen
        // give 360 to 2040 vertically and 162 to 918 horizontally.
        int bandTop = (int) (h * bandStartPct);
        int bandBottom = (int) (h * bandEndPct);
        int bandLeft = (int) (w * bandStartPct);
        int bandRight = (int) (w * bandEndPct);
        int laneX = (int) (w * laneXpct);
        int laneY = (int) (h * laneYpct);

        switch (direction) {
            case UP:
                // UP starts low and ends high; with a lane of 0.10 on width 1080 it runs at x 108.
                return new Gesture(laneX, bandBottom, laneX, bandTop, durationSeconds);
            case DOWN:
                return new Gesture(laneX, bandTop, laneX, bandBottom, durationSeconds);
            case LEFT:
                return new Gesture(bandRight, laneY, bandLeft, laneY, durationSeconds);
            case RIGHT:
                return new Gesture(bandLeft, laneY, bandRight, laneY, durationSeconds);
            default:
                throw new IllegalArgumentException("Unknown direction: " + direction);
        }
    }
}
