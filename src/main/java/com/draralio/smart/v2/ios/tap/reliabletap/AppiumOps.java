package com.draralio.smart.v2.ios.tap.reliabletap;

import io.appium.java_client.ios.IOSDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;

/**
 * Appium side-effect boundary for the tap action.
 *
 * <p>The tap itself and the raw inspections the engine and the diagnosis ladders need (source hash,
 * hittable/visible, keyboard, scroll, contexts, geometry) live here. Tap setting tweaks are tap-wide —
 * applied once by the engine before the tap pipeline begins. Keeping these raw I/O calls
 * in one place means the rest of the code is a thin orchestration layer.
 */
public final class AppiumOps {

    private static final Logger log = LogManager.getLogger(AppiumOps.class);

    private AppiumOps() {
    }

    // =========================================================================
    // tap — the core WebDriver click (called by the engine's tapElement() when happyPathTap=CLICK)
    // =========================================================================
    public static void tapElement(WebElement element) {
        // No catch here: a failed click propagates, and the engine's happy-path try block sends it
        // to the tap recovery ladder.
        element.click();
    }

    // =========================================================================
    // observe — raw probes + derived helpers
    // =========================================================================

    /** iOS element attributes captured for observability (one batch of {@code getAttribute()} calls). */
    private static final String[] IOS_ATTRIBUTES = {
            "type", "name", "label", "value", "enabled", "visible", "accessible",
            "hittable", "focused", "selected"
    };

    /**
     * Builds a readable snapshot of an element's native iOS (WDA) attributes plus its rect. Returns the
     * string {@code "<null element>"} for a null element, and substitutes {@code "<err:…>"} for any value
     * whose read throws, so a probe can never fail the tap.
     */
    public static String describeAttributes(WebElement element) {
        if (element == null) {
            return "<null element>";
        }
        // LinkedHashMap keeps the IOS_ATTRIBUTES order, so snapshots from different taps print
        // their keys in the same sequence.
        Map<String, String> attrs = new LinkedHashMap<>();
        for (String name : IOS_ATTRIBUTES) {
            try {
                // A missing attribute is stored as null. Each read has its own catch, so one
                // failing attribute does not drop the others.
                attrs.put(name, element.getAttribute(name));
            } catch (Exception e) {
                attrs.put(name, "<err:" + e.getClass().getSimpleName() + ">");
            }
        }
        try {
            org.openqa.selenium.Rectangle r = element.getRect();
            attrs.put("rect",
                    "[x=" + r.getX() + ",y=" + r.getY() + ",w=" + r.getWidth() + ",h=" + r.getHeight() + "]");
        } catch (Exception e) {
            attrs.put("rect", "<err:" + e.getClass().getSimpleName() + ">");
        }
        return attrs.toString();
    }
    /**
     * The centre point of the element's bounding rect ({@code x + width/2}, {@code y + height/2}).
     * Returns {@code "<null element>"} for a null element, or {@code "<err:…>"} if the rect read throws.
     */
    public static String tapPoint(WebElement element) {
        if (element == null) {
            return "<null element>";
        }
        try {
            org.openqa.selenium.Rectangle r = element.getRect();
            // Integer division truncates. For example, x=10 and width=55 give cx = 10 + 27 = 37.
            int cx = r.getX() + r.getWidth() / 2;
            int cy = r.getY() + r.getHeight() / 2;
            return "(" + cx + ", " + cy + ")";
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

    /** The full WDA page source, or a placeholder message if it cannot be captured. */
    public static String pageSource(IOSDriver driver) {
        try {
            return driver.getPageSource();
        } catch (Exception e) {
            // The exception message may be null, and then it prints as the text "null".
            return "<unable to capture page source: " + e.getClass().getSimpleName() + ": " + e.getMessage() + ">";
        }
    }

    /**
     * Sets the three tap-settle WDA tunables on the current Appium session, but ONLY for the
     * ones given > 0 (0 = leave Appium's default untouched). Uses {@code driver.setSetting(...)}.
     * Called once by {@code ReliableTapEngine#tap()} before the tap pipeline begins
     * when tap-settle is enabled.
     *
     * <ul>
     *   <li>{@code animationCoolOffTimeout}
     *   <li>{@code waitForIdleTimeout}
     *   <li>{@code customSnapshotTimeout}
     * </ul>
     */
    public static void applyTapSettleSettings(IOSDriver driver, int animationCoolOffSecs,
                                              int waitForIdleSecs, int customSnapshotSecs) {
        // Any value of 0 or below skips that setting, so a negative value also leaves the Appium
        // default in place.
        if (animationCoolOffSecs > 0) trySetSetting(driver, "animationCoolOffTimeout", animationCoolOffSecs);
        if (waitForIdleSecs > 0) trySetSetting(driver, "waitForIdleTimeout", waitForIdleSecs);
        if (customSnapshotSecs > 0) trySetSetting(driver, "customSnapshotTimeout", customSnapshotSecs);
    }

    /**
     * The second log line only appears if setSetting returned. A failure is swallowed without any
     * log, so a missing "applied" line is the only trace of it.
     */
    private static void trySetSetting(IOSDriver driver, String name, Object value) {
        try {
            log.info("Applying WDA setting {}={}", name, value);
            driver.setSetting(name, value);
            log.info("applied wda setting");
        } catch (Exception ignored) {
            // best-effort — an unsupported setting must not fail the tap
        }
    }

    // =========================================================================
    // stability — screen restabilised (used by the engine's settle poll)
    // =========================================================================

    /**
     * A change-detection fingerprint via {@code mobile: source} in the {@code description} format.
     * Returns a hash (not the source) for comparison; a null/failed fetch returns {@code 0} so two failed
     * fetches still compare equal (which reads as "stable").
     */
    public static int sourceHash(IOSDriver driver) {
        try {
            // The same arguments are used in sourceForDiff. A fingerprint is only comparable with
            // others built from an identical request.
            Map<String, Object> args = new HashMap<>();
            args.put("format", "description");
            args.put("excludedAttributes", "visible");
            Object src = driver.executeScript("mobile: source", args);
            // Equal hashes are read as an unchanged screen, even though different sources can hash
            // alike.
            return src == null ? 0 : src.toString().hashCode();
        } catch (Exception e) {
            // A failed fetch returns 0, the same value as a source whose hash is 0. Two failures
            // in a row therefore look stable to the settle poll.
            return 0;
        }
    }


    /**
     * The source string used to diff screens (via {@code mobile: source}). Returns {@code null} when the
     * source is null or the fetch fails.
     */
    public static String sourceForDiff(IOSDriver driver) {
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("format", "description");
            args.put("excludedAttributes", "visible");
            Object src = driver.executeScript("mobile: source", args);
            // Unlike sourceHash, failure here is signalled by null, so callers must null-check
            // before diffing.
            return src == null ? null : src.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // =========================================================================
    // navigate — screen size / keyboard / zero-size / hittable / visible / enabled / scroll
    // =========================================================================

    public static Dimension screenSize(IOSDriver driver) {
        // No catch: a failure propagates. The keyboard-zone check relies on the engine catching
        // around the keyboard gate.
        return driver.manage().window().getSize();
    }

    public static boolean isKeyboardShown(IOSDriver driver) {
        // No catch: a failure propagates to the caller.
        return driver.isKeyboardShown();
    }

    public static void dismissKeyboard(IOSDriver driver) {
        try {
            driver.hideKeyboard();
        } catch (Exception e) {
            // best-effort — keyboard dismissal must not fail the tap
        }
    }

    public static org.openqa.selenium.Rectangle rect(WebElement element) {
        return element.getRect();
    }

    public static boolean isZeroSize(WebElement element) {
        org.openqa.selenium.Rectangle r = element.getRect();
        // A width or height of zero or below counts as zero-size. A failure reading the rect
        // propagates.
        return r.getWidth() <= 0 || r.getHeight() <= 0;
    }

    /** The WDA {@code hittable} attribute; defaults to {@code true} if missing or unreadable (fail-open). */
    public static boolean isHittable(WebElement element) {
        try {
            String v = element.getAttribute("hittable");
            // A null attribute counts as hittable. Any string other than a case-insensitive "true"
            // counts as not hittable.
            return v == null || Boolean.parseBoolean(v);
        } catch (Exception e) {
            return true;
        }
    }

    /** The WDA {@code visible} attribute; defaults to {@code true} if missing or unreadable (fail-open). */
    public static boolean isVisible(WebElement element) {
        try {
            // Same parsing rule as isHittable: null means visible, and anything but "true" means
            // not visible.
            String v = element.getAttribute("visible");
            return v == null || Boolean.parseBoolean(v);
        } catch (Exception e) {
            return true;
        }
    }

    /** Element enabled via {@code isEnabled()}; defaults to {@code true} if the read throws (fail-open). */
    public static boolean isEnabled(WebElement element) {
        try {
            return element.isEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /** Drag/scroll the page in a direction (e.g. "down") to bring off-screen elements into view. */
    public static boolean scroll(IOSDriver driver, String direction) {
        // A return of true only means the script did not throw. It does not confirm that the page
        // moved.
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("direction", direction);
            driver.executeScript("mobile: scroll", args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scrolls the target into view via WDA's native {@code mobile: scroll} with the target's
     * element id and {@code toVisible: true}. Returns {@code true} when WDA accepted the scroll
     * instruction (best-effort — the scroll may still have been a no-op), {@code false} if it threw.
     */
    public static boolean scrollToVisible(IOSDriver driver, WebElement element) {
        try {
            Map<String, Object> args = new HashMap<>();
            // If the element is not a RemoteWebElement, the cast throws ClassCastException, which
            // is caught and reported as false.
            args.put("element", ((org.openqa.selenium.remote.RemoteWebElement) element).getId());
            args.put("toVisible", true);
            driver.executeScript("mobile: scroll", args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // =========================================================================
    // tap — additional primitives
    // =========================================================================

    /** Taps at fixed coordinates via {@code mobile: tap}. */
    public static void tapByCoordinates(IOSDriver driver, int x, int y) {
        // These are absolute screen coordinates. Errors are not caught.
        Map<String, Object> args = new HashMap<>();
        args.put("x", x);
        args.put("y", y);
        driver.executeScript("mobile: tap", args);
    }

    /** Taps the element at its centre (offsets relative to the element) via {@code mobile: tap}. */
    public static void tapByElementId(IOSDriver driver, WebElement element) {
        // Offsets are relative to the element's top-left corner, so only half the size is used.
        // For example, w=100, h=45 taps at (50, 22). Errors propagate to the caller.
        org.openqa.selenium.Rectangle r = element.getRect();
        Map<String, Object> args = new HashMap<>();
        args.put("element", ((org.openqa.selenium.remote.RemoteWebElement) element).getId());
        args.put("x", r.getWidth() / 2);
        args.put("y", r.getHeight() / 2);
        driver.executeScript("mobile: tap", args);
    }

    /**
     * A press-and-hold on the element's centre via {@code mobile: touchAndHold}, held for
     * {@code durationMillis}.
     */
    public static void touchAndHoldByElementId(IOSDriver driver, WebElement element, long durationMillis) {
        org.openqa.selenium.Rectangle r = element.getRect();
        Map<String, Object> args = new HashMap<>();
        args.put("element", ((org.openqa.selenium.remote.RemoteWebElement) element).getId());
        args.put("x", r.getWidth() / 2);
        args.put("y", r.getHeight() / 2);
        // Double division keeps fractions: 1500 ms becomes 1.5 s, and 250 ms becomes 0.25 s.
        args.put("duration", durationMillis / 1000.0);   // WDA touchAndHold takes seconds
        driver.executeScript("mobile: touchAndHold", args);
    }

    /**
     * tap — a native W3C {@code PointerInput} tap with a dwell between press and release
     * (move → press → pause {@code dwellMillis} → release), via {@code driver.perform(...)}.
     * Target = the element's geometric centre. Throws if WDA rejects the action chain.
     */
    public static void tapByW3cActionsWithDwell(IOSDriver driver, WebElement element, long dwellMillis) {
        org.openqa.selenium.Rectangle r = element.getRect();
        // The viewport origin needs absolute coordinates, so the rect's x and y are added here.
        // tapByElementId, by contrast, passes element-relative offsets.
        int x = r.getX() + r.getWidth() / 2;
        int y = r.getY() + r.getHeight() / 2;

        org.openqa.selenium.interactions.PointerInput finger =
                new org.openqa.selenium.interactions.PointerInput(
                        org.openqa.selenium.interactions.PointerInput.Kind.TOUCH, "finger");
        org.openqa.selenium.interactions.Sequence tap = new org.openqa.selenium.interactions.Sequence(finger, 1);
        // The actions must stay in the order move, down, pause, up. The pause between press and
        // release is the dwell.
        tap.addAction(finger.createPointerMove(java.time.Duration.ZERO,
                org.openqa.selenium.interactions.PointerInput.Origin.viewport(), x, y));
        tap.addAction(finger.createPointerDown(
                org.openqa.selenium.interactions.PointerInput.MouseButton.LEFT.asArg()));
        // A dwellMillis of 0 releases immediately after the press.
        tap.addAction(new org.openqa.selenium.interactions.Pause(finger, java.time.Duration.ofMillis(dwellMillis)));
        tap.addAction(finger.createPointerUp(
                org.openqa.selenium.interactions.PointerInput.MouseButton.LEFT.asArg()));
        driver.perform(java.util.Collections.singletonList(tap));
    }

    // =========================================================================
    // recover — contexts (switch between native and WebView contexts)
    // =========================================================================

    public static List<String> contexts(IOSDriver driver) {
        // The handles are copied into a new list, so callers get their own list in the iteration
        // order of the returned set.
        return new ArrayList<>(driver.getContextHandles());
    }

    public static void switchContext(IOSDriver driver, String handle) {
        // No catch: an unknown handle propagates to the caller.
        driver.context(handle);
    }

    // =========================================================================
    // Element geometry / inspection (for per-tap observability)
    //
    // These expose an element's bounds/position so the log can show the target's geometry.
    // They do not change state and return the error as the string on failure.
    // =========================================================================

    /** The element's bounds as {@code "[x=…,y=…,w=…,h=…]"}. Returns {@code "<err:…>"} on failure. */
    public static String describeRect(WebElement element) {
        try {
            org.openqa.selenium.Rectangle r = element.getRect();
            return "[x=" + r.getX() + ",y=" + r.getY() + ",w=" + r.getWidth() + ",h=" + r.getHeight() + "]";
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

    /** The element's size as {@code "[w=…,h=…]"}, or {@code "<err:…>"} on failure. */
    public static String describeSize(WebElement element) {
        try {
            // This is a separate driver call from getRect, so it can disagree with describeRect if
            // the element moves between calls.
            org.openqa.selenium.Dimension d = element.getSize();
            return "[w=" + d.getWidth() + ",h=" + d.getHeight() + "]";
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

    /** The element's top-left location as {@code "[x=…,y=…]"}, or {@code "<err:…>"} on failure. */
    public static String describeLocation(WebElement element) {
        try {
            org.openqa.selenium.Point p = element.getLocation();
            return "[x=" + p.getX() + ",y=" + p.getY() + "]";
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

}
