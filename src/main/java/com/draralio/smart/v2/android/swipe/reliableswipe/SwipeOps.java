package com.draralio.smart.v2.android.swipe.reliableswipe;

import com.draralio.smart.v2.android.swipe.reliableswipe.gesture.Gesture;
import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;

import io.appium.java_client.android.AndroidDriver;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * Raw Appium / W3C / keyboard / page-source interaction helpers for the reliable-swipe flow:
 * UiAutomator2 execute-script gestures ({@code mobile: dragGesture}, {@code mobile: swipeGesture},
 * {@code mobile: scrollGesture}) and {@link PointerInput} sequences.
 */
public final class SwipeOps {

    private SwipeOps() {}

    // ---- core high-level gestures (Appium execute-script) ----

    /** {@code mobile: dragGesture} along the gesture, its speed taken from the gesture's duration. */
    public static void dragFromToForDuration(AndroidDriver driver, Gesture g) {
        double distance = Math.hypot(g.toX - g.fromX, g.toY - g.fromY);
        dragWithVelocity(driver, g, distance / g.durationSeconds);
    }

    /** true if keyboard is visible; false when the query fails. */
    public static boolean isKeyboardShown(AndroidDriver driver) {
        return AndroidOps.isKeyboardShown(driver);
    }

    public static void dismissKeyboard(AndroidDriver driver) {
        AndroidOps.dismissKeyboard(driver);
    }

    /**
     * Hash of the current page source — the "did the screen change?" signal.
     * {@code null} when the source can't be read.
     */
    public static String sourceHash(AndroidDriver driver) {
        try {
            return Integer.toHexString(driver.getPageSource().hashCode());
        } catch (Exception e) {
            return null;
        }
    }

    /** {@code mobile: swipeGesture} over the container element, or the central 80% of the screen when none is given. */
    public static void containerSwipe(AndroidDriver driver, String direction, WebElement container) {
        Map<String, Object> args = new HashMap<>();
        args.put("direction", direction);
        args.put("percent", 0.75);
        if (container != null) {
            args.put("elementId", ((RemoteWebElement) container).getId());
        } else {
            putCentralArea(driver, args);
        }
        driver.executeScript("mobile: swipeGesture", args);
    }

    public static void swipeByCoordinates(AndroidDriver driver, int startX, int startY, int endX, int endY, double seconds, int noOfSwipes) {
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");

        long durationMs = (long) (seconds * 1000);

        Sequence swipe = new Sequence(finger, 1)
                .addAction(finger.createPointerMove(Duration.ofMillis(0), PointerInput.Origin.viewport(), startX, startY))
                .addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()))
                .addAction(finger.createPointerMove(Duration.ofMillis(durationMs), PointerInput.Origin.viewport(), endX, endY))
                .addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

        for (int i = 0; i < noOfSwipes; i++) {
            driver.perform(Collections.singletonList(swipe));
        }
    }

    /** scrollGesture names the way the view scrolls: the opposite of the finger's swipe direction. */
    private static final Map<String, String> SCROLL_FOR_SWIPE =
            Map.of("up", "down", "down", "up", "left", "right", "right", "left");

    /**
     * {@code mobile: scrollGesture} over the central 80% of the screen for a swipe direction
     * (e.g. "up" scrolls down), so the content moves the same way as the other strategies move it.
     */
    public static void scroll(AndroidDriver driver, String direction) {
        Map<String, Object> args = new HashMap<>();
        args.put("direction", SCROLL_FOR_SWIPE.getOrDefault(direction, direction));
        args.put("percent", 0.75);
        putCentralArea(driver, args);
        driver.executeScript("mobile: scrollGesture", args);
    }

    private static void putCentralArea(AndroidDriver driver, Map<String, Object> args) {
        Dimension size = driver.manage().window().getSize();
        args.put("left", (int) (size.getWidth() * 0.1));
        args.put("top", (int) (size.getHeight() * 0.1));
        args.put("width", (int) (size.getWidth() * 0.8));
        args.put("height", (int) (size.getHeight() * 0.8));
    }

    // ---- W3C slow drag ----

    /**
     * press, hold {@code dwellMs}, then move — W3C slow drag via Appium {@link PointerInput} and {@link Pause} action.
     */
    public static void slowDragW3C(AndroidDriver driver, Gesture g, long dwellMs) {
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        Sequence sequence = new Sequence(finger, 1);

        sequence.addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), g.fromX, g.fromY));
        sequence.addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()));
        sequence.addAction(new Pause(finger, Duration.ofMillis(dwellMs)));
        sequence.addAction(finger.createPointerMove(
                Duration.ofMillis((long) (g.durationSeconds * 1000)),
                PointerInput.Origin.viewport(),
                g.toX, g.toY));
        sequence.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

        driver.perform(Arrays.asList(sequence));
    }

    // ---- velocity drag ----

    /** Drag with an explicit speed (px/s) via {@code mobile: dragGesture}. */
    public static void dragWithVelocity(AndroidDriver driver, Gesture g, double velocity) {
        Map<String, Object> args = new HashMap<>();
        args.put("startX", g.fromX);
        args.put("startY", g.fromY);
        args.put("endX", g.toX);
        args.put("endY", g.toY);
        args.put("speed", (int) velocity);
        driver.executeScript("mobile: dragGesture", args);
    }

    // ---- session configuration ----

    /**
     * Apply the UiAutomator2 {@code snapshotMaxDepth} and {@code waitForIdleTimeout} (the
     * animation cool-off) session settings. Both are best-effort: a setting the driver
     * rejects is skipped without failing the swipe.
     */
    public static void setSessionSettings(AndroidDriver driver, int snapshotMaxDepth,
                                          long animationCoolOffMs) {
        try {
            driver.setSetting("snapshotMaxDepth", snapshotMaxDepth);
        } catch (Exception ignored) {
            // best-effort
        }
        try {
            driver.setSetting("waitForIdleTimeout", animationCoolOffMs);
        } catch (Exception ignored) {
            // best-effort
        }
    }
}
