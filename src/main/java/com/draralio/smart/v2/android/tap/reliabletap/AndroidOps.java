package com.draralio.smart.v2.android.tap.reliabletap;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.android.AndroidDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.interactions.KeyInput;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * Stateless low-level operations against {@link AndroidDriver}
 * for the reliable Tap and Enter actions.
 *
 * <p>For an EditText, {@code getText()} returns the current value,
 * {@code getAttribute("hint")} returns the placeholder,
 * {@code getAttribute("password")} flags secure fields, and
 * {@code getAttribute("className")} surfaces the widget type. A
 * non-empty value made only of {@code '*'} is treated as masked input.
 */
public final class AndroidOps {

    private static final Logger log = LogManager.getLogger(AndroidOps.class);

    /** Android {@code className} suffix marker for editable widgets. */
    private static final String EDITABLE_CLASS_SUFFIX = "EditText";

    private AndroidOps() {}

    public static String getValue(WebElement el) {
        try {
            String text = el.getText();
            // A failed read and an empty field both yield "", so callers cannot tell them apart.
            return text == null ? "" : text;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPlaceholder(WebElement el) {
        try {
            // Any failure surfaces as null.
            return el.getAttribute("hint");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSecureField(WebElement el) {
        try {
            // Anything other than "true" is treated as false.
            String pwd = el.getAttribute("password");
            return pwd != null && Boolean.parseBoolean(pwd);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when the value is non-empty and consists entirely
     * of {@code '*'} mask characters.
     */
    public static boolean isMaskedValue(String value) {
        // "***" is masked, while "*a*" and "" are not.
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '*') return false;
        }
        return true;
    }

    public static String getElementType(WebElement el) {
        try {
            return el.getAttribute("className");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isEditableType(String type) {
        // This is a case-sensitive suffix match, e.g. "android.widget.EditText" counts as
        // editable.
        return type != null && type.endsWith(EDITABLE_CLASS_SUFFIX);
    }

    public static void clearText(WebElement field) {
        try {
            field.clear();
        } catch (Exception e) {
            // Ignored: clearing is best-effort.
        }
    }

    public static void sendKeysPlain(WebElement field, String value) {
        field.sendKeys(value);
    }

    /**
     * Driver-direct keystroke dispatch — sends keys to the currently
     * focused element via {@link Actions#sendKeys(CharSequence...)}.
     *
     * @param driver the active {@link AndroidDriver}.
     * @param text  the literal text to inject.
     */
    public static void sendKeysToFocusedElement(AndroidDriver driver, String text) {
        new Actions(driver).sendKeys(text).perform();
    }

    /**
     * Sends the value one character at a time, sleeping
     * {@code charDelayMs} between characters when positive.
     */
    public static void sendKeysCharByChar(WebElement field, String value,
                                           long charDelayMs) throws InterruptedException {
        for (int i = 0; i < value.length(); i++) {
            field.sendKeys(String.valueOf(value.charAt(i)));
            // There is no sleep after the last character, so four characters at 100 ms wait 300 ms
            // in total.
            if (charDelayMs > 0 && i < value.length() - 1) {
                Thread.sleep(charDelayMs);
            }
        }
    }

    /**
     * W3C Actions keystroke injection. Clicks the field, then composes
     * a {@link KeyInput}-sourced {@link Sequence} with a
     * {@code keyDown / keyUp} pair per character and an optional
     * {@code pause} after each character, and submits it to the driver.
     */
    public static void sendKeysViaW3cActions(AndroidDriver driver, WebElement field,
                                              String value, long charDelayMs) {
        // The click gives the field focus, since the key actions go to whichever element is
        // focused.
        field.click();
        KeyInput keyboard = new KeyInput("keyboard");
        Sequence seq = new Sequence(keyboard, 0);
        // Stepping by code point sends a surrogate pair as one key rather than two halves.
        for (int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
            int c = value.codePointAt(i);
            seq.addAction(keyboard.createKeyDown(c));
            seq.addAction(keyboard.createKeyUp(c));
            // Unlike sendKeysCharByChar, this also pauses after the last character.
            if (charDelayMs > 0) {
                seq.addAction(new Pause(keyboard, Duration.ofMillis(charDelayMs)));
            }
        }
        driver.perform(Collections.singletonList(seq));
    }

    public static boolean isKeyboardShown(AndroidDriver driver) {
        try {
            return driver.isKeyboardShown();
        } catch (Exception e) {
            return false;
        }
    }

    public static void dismissKeyboard(AndroidDriver driver) {
        try {
            driver.hideKeyboard();
        } catch (Exception e) {
            // Already hidden / no-op.
        }
    }

    public static boolean isHittable(WebElement el) {
        try {
            String clickable = el.getAttribute("clickable");
            // A missing attribute counts as hittable, and a failed read does too.
            return clickable == null || Boolean.parseBoolean(clickable);
        } catch (Exception stalePropertyFallback) {
            return true;
        }
    }

    public static boolean isVisible(WebElement el) {
        try {
            return el.isDisplayed();
        } catch (Exception stalePropertyFallback) {
            // A failed read counts as visible, the same fail-open rule as isHittable.
            return true;
        }
    }

    /** Native tap via the standard WebElement click. */
    public static void tapElement(WebElement el) {
        el.click();
    }

    /**
     * Scrolls the central 80% of the screen in the given direction via
     * {@code mobile: scrollGesture}. Returns false if the gesture fails.
     */
    public static boolean scroll(AndroidDriver driver, String direction) {
        try {
            Dimension size = driver.manage().window().getSize();
            Map<String, Object> params = new HashMap<>();
            // On a 1080x2400 screen the region is left 108, top 240, width 864, height 1920,
            // truncated to int.
            params.put("left", (int) (size.getWidth() * 0.1));
            params.put("top", (int) (size.getHeight() * 0.1));
            params.put("width", (int) (size.getWidth() * 0.8));
            params.put("height", (int) (size.getHeight() * 0.8));
            params.put("direction", direction);
            params.put("percent", 0.75);
            // The script's own result is not read, so true means the gesture ran, not that content
            // moved.
            driver.executeScript("mobile: scrollGesture", params);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Same primitive as {@link #scroll} on Android. */
    public static boolean scrollToVisible(AndroidDriver driver, String direction) {
        return scroll(driver, direction);
    }

    /** Returns the list of currently-available Appium contexts on the driver. */
    public static List<String> contexts(AndroidDriver driver) {
        // The handles are copied into a new mutable list.
        return new ArrayList<>(driver.getContextHandles());
    }

    /** Switches the driver's Appium context to the given handle. */
    public static void switchContext(AndroidDriver driver, String contextHandle) {
        driver.context(contextHandle);
    }

    /**
     * Compact attribute-snapshot string (text / enabled / clickable /
     * displayed). Returns {@code "<null element>"} for a null input.
     */
    public static String describeAttributes(WebElement element) {
        if (element == null) return "<null element>";
        try {
            return "[" + "text=" + element.getText()
                    + ",enabled=" + element.getAttribute("enabled")
                    + ",clickable=" + element.getAttribute("clickable")
                    + ",displayed=" + element.getAttribute("displayed") + "]";
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

    /** Element rect stringified. */
    public static String describeRect(WebElement element) {
        try {
            return element.getRect().toString();
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

    /**
     * Returns the accessibility-id string for a digit character, or
     * {@code null} for any other character.
     */
    public static String keypadKeyNameFor(char c) {
        // Character.isDigit also accepts non-ASCII digits, which are returned unchanged as the id.
        if (Character.isDigit(c)) return String.valueOf(c);
        return null;
    }

    /** Taps a keypad button by its accessibility-id. */
    public static void tapKeypadKey(AndroidDriver driver, String accessibilityId) {
        driver.findElement(AppiumBy.accessibilityId(accessibilityId)).click();
    }

    /**
     * Returns true iff a keypad node with the given accessibility-id
     * exists on the current screen; failures yield {@code false}.
     */
    public static boolean keypadKeyExists(AndroidDriver driver, String accessibilityId) {
        try {
            // findElements returns an empty list instead of throwing when no key matches.
            return !driver.findElements(AppiumBy.accessibilityId(accessibilityId)).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the UiAutomator2 settle tunables {@code waitForIdleTimeout} and
     * {@code actionAcknowledgmentTimeout} (given in seconds, sent in ms) on
     * the current session, only for the ones given > 0.
     */
    public static void applyTapSettleSettings(AndroidDriver driver, int waitForIdleSecs,
                                              int actionAcknowledgmentSecs) {
        // For example, 3 s is sent as 3000 ms, and zero or negative leaves the setting untouched.
        if (waitForIdleSecs > 0) trySetSetting(driver, "waitForIdleTimeout", waitForIdleSecs * 1000);
        if (actionAcknowledgmentSecs > 0) {
            trySetSetting(driver, "actionAcknowledgmentTimeout", actionAcknowledgmentSecs * 1000);
        }
    }

    private static void trySetSetting(AndroidDriver driver, String name, Object value) {
        try {
            // This is logged before the attempt, so it appears even when the setting is then
            // rejected.
            log.info("Applying UiAutomator2 setting {}={}", name, value);
            driver.setSetting(name, value);
        } catch (Exception ignored) {
            // best-effort — an unsupported setting must not fail the tap
        }
    }

    /** Page-source hash for change detection; a failed fetch returns 0. */
    public static int sourceHash(AndroidDriver driver) {
        try {
            String src = driver.getPageSource();
            // Equal hashes do not prove an identical source, and a failed fetch and a null source
            // both give 0.
            return src == null ? 0 : src.hashCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public static Dimension screenSize(AndroidDriver driver) {
        return driver.manage().window().getSize();
    }

    public static Rectangle rect(WebElement element) {
        return element.getRect();
    }

    public static boolean isZeroSize(WebElement element) {
        Rectangle r = element.getRect();
        // A rect with zero or negative width or height counts as zero-size.
        return r.getWidth() <= 0 || r.getHeight() <= 0;
    }

    /** Element enabled via {@code isEnabled()}; true if the read throws (fail-open). */
    public static boolean isEnabled(WebElement element) {
        try {
            return element.isEnabled();
        } catch (Exception e) {
            return true;
        }
    }

    /** Taps at fixed coordinates via {@code mobile: clickGesture}. */
    public static void tapByCoordinates(AndroidDriver driver, int x, int y) {
        Map<String, Object> args = new HashMap<>();
        args.put("x", x);
        args.put("y", y);
        driver.executeScript("mobile: clickGesture", args);
    }

    /** Taps the element at its centre via {@code mobile: clickGesture}. */
    public static void tapByElementId(AndroidDriver driver, WebElement element) {
        Map<String, Object> args = new HashMap<>();
        // The element must be a RemoteWebElement; any other type throws ClassCastException.
        args.put("elementId", ((RemoteWebElement) element).getId());
        driver.executeScript("mobile: clickGesture", args);
    }

    /** A press-and-hold on the element's centre via {@code mobile: longClickGesture}. */
    public static void touchAndHoldByElementId(AndroidDriver driver, WebElement element, long durationMillis) {
        Map<String, Object> args = new HashMap<>();
        args.put("elementId", ((RemoteWebElement) element).getId());
        // The duration is in milliseconds.
        args.put("duration", durationMillis);
        driver.executeScript("mobile: longClickGesture", args);
    }

    /**
     * A W3C touch tap on the element's centre with a dwell between press
     * and release (move, down, pause {@code dwellMillis}, up).
     */
    public static void tapByW3cActionsWithDwell(AndroidDriver driver, WebElement element, long dwellMillis) {
        Rectangle r = element.getRect();
        // Integer division rounds down, e.g. x 100 and width 51 give 125.
        int x = r.getX() + r.getWidth() / 2;
        int y = r.getY() + r.getHeight() / 2;
        PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
        // An initial length of 1 starts the sequence with one zero-length pause.
        Sequence tap = new Sequence(finger, 1);
        // The viewport origin makes x and y absolute screen coordinates.
        tap.addAction(finger.createPointerMove(Duration.ZERO, PointerInput.Origin.viewport(), x, y));
        tap.addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()));
        tap.addAction(new Pause(finger, Duration.ofMillis(dwellMillis)));
        tap.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));
        driver.perform(Collections.singletonList(tap));
    }

}
