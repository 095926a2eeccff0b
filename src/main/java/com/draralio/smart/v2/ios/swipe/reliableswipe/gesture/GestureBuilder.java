package com.draralio.smart.v2.ios.swipe.reliableswipe.gesture;

import com.draralio.smart.v2.ios.swipe.reliableswipe.Direction;

import io.appium.java_client.ios.IOSDriver;

import org.openqa.selenium.Dimension;

/**
 * Builds direction-specific {@link Gesture}s for a swipe.
 * <p>
 * All positions are fractions of the window size, so they adapt to device size.
 * Vertical drags (UP/DOWN) run along the {@code laneXpct} vertical lane; horizontal drags (LEFT/RIGHT)
 * run along the {@code laneYpct} horizontal line. Both span {@code [bandStart,bandEnd]} of their axis.
 * <p>
 * A {@link Gesture} carries pixels for the window size read at build time.
 */
public final class GestureBuilder {

    private final double laneXpct;
    private final double laneYpct;
    private final double bandStartPct;
    private final double bandEndPct;
    private final double durationSeconds;

    public GestureBuilder(double laneXpct, double laneYpct, double bandStartPct, double bandEndPct,
                          double durationSeconds) {
        this.laneXpct = laneXpct;
        this.laneYpct = laneYpct;
        this.bandStartPct = bandStartPct;
        this.bandEndPct = bandEndPct;
        this.durationSeconds = durationSeconds;
    }

    public Gesture build(IOSDriver driver, Direction direction) {
        // The window size is read on every build, so a rotated or resized window gets new pixels.
        Dimension size = driver.manage().window().getSize();
        int w = size.getWidth(), h = size.getHeight();
        // The band fractions apply to both axes, and casts truncate. On an 844 px tall window,
        // 0.15 gives 126 (from 126.6) and 0.85 gives 717 (from 717.4).
        int bandTop = (int) (h * bandStartPct), bandBottom = (int) (h * bandEndPct);
        int bandLeft = (int) (w * bandStartPct), bandRight = (int) (w * bandEndPct);
        // On a 390 px wide window, 0.10 gives laneX 39.
        int laneX = (int) (w * laneXpct), laneY = (int) (h * laneYpct);

        switch (direction) {
            case UP:
                // UP starts low and ends high. With the numbers above, x stays 39 while y goes
                // from 717 to 126.
                return new Gesture(laneX, bandBottom, laneX, bandTop, durationSeconds);
            case DOWN:
                return new Gesture(laneX, bandTop, laneX, bandBottom, durationSeconds);
            case LEFT:
                // LEFT starts at the right end of the band and ends at the left.
                return new Gesture(bandRight, laneY, bandLeft, laneY, durationSeconds);
            case RIGHT:
                return new Gesture(bandLeft, laneY, bandRight, laneY, durationSeconds);
            default:
                throw new IllegalArgumentException("Unknown direction: " + direction);
        }
    }
}
