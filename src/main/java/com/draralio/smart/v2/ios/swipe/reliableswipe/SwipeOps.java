package com.draralio.smart.v2.ios.swipe.reliableswipe;

import com.draralio.smart.v2.ios.swipe.reliableswipe.gesture.Gesture;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.ios.IOSDriver;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * Raw Appium / W3C / keyboard / page-source interaction helpers for the reliable-swipe flow:
 * Appium execute-script gestures ({@code mobile: scroll}, {@code mobile: swipe},
 * {@code mobile: dragFromToForDuration}, ...) and {@link PointerInput} sequences.
 */
public final class SwipeOps {

    private SwipeOps() {}

    // ---- core high-level gestures (Appium execute-script) ----

    /** {@code mobile: dragFromToForDuration} drag. */
    public static void dragFromToForDuration(IOSDriver driver, Gesture g) {
        Map<String, Object> args = new HashMap<>();
        args.put("fromX", g.fromX);
        args.put("fromY", g.fromY);
        args.put("toX", g.toX);
        args.put("toY", g.toY);
        // Seconds as held by the Gesture, unlike the W3C helpers, which convert to milliseconds.
        args.put("duration", g.durationSeconds);
        driver.executeScript("mobile: dragFromToForDuration", args);
    }

    /** true if keyboard is visible; false when the query fails. */
    public static boolean isKeyboardShown(IOSDriver driver) {
        try {
            // Any query error reads as no keyboard shown.
            return driver.isKeyboardShown();
        } catch (Exception e) {
            return false;
        }
    }

    public static void dismissKeyboard(IOSDriver driver) {
        try {
            // Errors are swallowed, so callers can't tell whether the keyboard was hidden.
            driver.hideKeyboard();
        } catch (Exception ignored) {
        }
    }

    /**
     * First cell with {@code visible == 1}, found by a single class-chain query.
     * {@code null} when there is no visible cell or the lookup fails.
     */
    public static WebElement firstVisibleCell(IOSDriver driver) {
        try {
            // With exactly one visible cell, this and lastVisibleCell return the same element.
            return driver.findElement(AppiumBy.iOSClassChain(
                    "**/XCUIElementTypeCell[`visible == 1`][1]"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Last cell with {@code visible == 1}, found by a single class-chain query.
     * {@code null} when there is no visible cell or the lookup fails.
     */
    public static WebElement lastVisibleCell(IOSDriver driver) {
        try {
            return driver.findElement(AppiumBy.iOSClassChain(
                    "**/XCUIElementTypeCell[`visible == 1`][-1]"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hash of the current page source — a broad "did the screen change?" signal used as a
     * fallback when there are no cells to compare. {@code null} when the source can't be read.
     */
    public static String sourceHash(IOSDriver driver) {
        try {
            // A 32-bit String hash: different hashes prove a change, but equal hashes don't prove
            // identical source.
            return Integer.toHexString(driver.getPageSource().hashCode());
        } catch (Exception e) {
            return null;
        }
    }

    /** {@code mobile: swipe}, relative to the container element when one is given. */
    public static void containerSwipe(IOSDriver driver, String direction, WebElement container) {
        Map<String, Object> args = new HashMap<>();
        args.put("direction", direction);
        if (container != null) {
            // The cast requires a RemoteWebElement; only its id is sent.
            args.put("element", ((RemoteWebElement) container).getId());
        }
        driver.executeScript("mobile: swipe", args);
    }

    /**
     * W3C touch swipe in viewport coordinates. seconds is truncated to milliseconds, e.g. 0.5 ->
     * 500 ms. The same sequence is performed noOfSwipes times back to back; 0 or less performs
     * nothing.
     */
    public static void swipeByCoordinates(IOSDriver driver, int startX, int startY, int endX, int endY, double seconds, int noOfSwipes) {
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

    /**
     * {@code mobile: scrollToElement}: scrolls until the element is visible, without
     * pixel offsets. Throws if the driver rejects it; the engine then falls back to
     * manual swipes.
     */
    public static void scrollToElement(IOSDriver driver, WebElement target) {
        Map<String, Object> args = new HashMap<>();
        // Sends the element id; if the driver rejects the call, executeScript throws and the
        // engine catches it.
        args.put("elementId", ((RemoteWebElement) target).getId());
        driver.executeScript("mobile: scrollToElement", args);
    }

    /** {@code mobile: scroll} in a direction (e.g. "down"). */
    public static void scroll(IOSDriver driver, String direction) {
        Map<String, Object> args = new HashMap<>();
        args.put("direction", direction);
        driver.executeScript("mobile: scroll", args);
    }

    // ---- W3C slow drag ----

    /**
     * press, hold {@code dwellMs}, then move — W3C slow drag via Appium {@link PointerInput} and {@link Pause} action.
     */
    public static void slowDragW3C(IOSDriver driver, Gesture g, long dwellMs) {
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        Sequence sequence = new Sequence(finger, 1);

        // 1. Move to start and touch down
        sequence.addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), g.fromX, g.fromY));
        sequence.addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()));

        // 2. Hold
        sequence.addAction(new Pause(finger, Duration.ofMillis(dwellMs)));

        // 3. Move to end over the gesture duration
        sequence.addAction(finger.createPointerMove(
                Duration.ofMillis((long)(g.durationSeconds * 1000)),
                PointerInput.Origin.viewport(),
                g.toX, g.toY));

        // 4. Lift finger
        sequence.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

        // Execute
        driver.perform(Arrays.asList(sequence));
    }

    // ---- velocity drag ----

    /** Drag with an explicit velocity via {@code mobile: dragFromToWithVelocity}. */
    public static void dragWithVelocity(IOSDriver driver, Gesture g, double velocity) {
        Map<String, Object> args = new HashMap<>();
        args.put("fromX", g.fromX);
        args.put("fromY", g.fromY);
        args.put("toX", g.toX);
        args.put("toY", g.toY);
        // Passed through unchanged.
        args.put("velocity", velocity);
        driver.executeScript("mobile: dragFromToWithVelocity", args);
    }

    // ---- session configuration ----

    /**
     * Apply the {@code snapshotMaxDepth} and {@code animationCoolOffTimeout} session settings.
     * Both are best-effort: a setting the driver rejects is skipped without failing the swipe.
     */
    public static void setSessionSettings(IOSDriver driver, int snapshotMaxDepth,
                                          long animationCoolOffMs) {
        // Each setting has its own try, so a rejected depth does not skip the cool-off timeout.
        try {
            driver.setSetting("snapshotMaxDepth", snapshotMaxDepth);
        } catch (Exception ignored) {
            // best-effort
        }
        try {
            // Sent in milliseconds.
            driver.setSetting("animationCoolOffTimeout", animationCoolOffMs);
        } catch (Exception ignored) {
            // best-effort
        }
    }
}
