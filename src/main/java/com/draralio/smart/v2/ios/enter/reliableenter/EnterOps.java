package com.draralio.smart.v2.ios.enter.reliableenter;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.ios.IOSDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.interactions.KeyInput;
import org.openqa.selenium.interactions.Pause;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.remote.RemoteWebElement;

/**
 * The iOS capability adapter for the Enter branch: thin wrappers over the Appium/Selenium calls the
 * Enter rungs need. Read-type helpers are best-effort and return a fallback value instead of throwing.
 */
public final class EnterOps {

    private static final Logger log = LogManager.getLogger(EnterOps.class);

    private EnterOps() {}

    /**
     * The element's {@code value} attribute — the typed text (possibly the masked {@code *}-string for
     * a secure field). An absent attribute or a failed read yields {@code ""}.
     */
    public static String getValue(WebElement el) {
        try {
            String v = el.getAttribute("value");
            // An absent attribute is mapped to "" so callers compare without null checks; absent
            // and empty therefore read the same.
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The element's {@code placeholderValue} (its hint text), or {@code null} when it has none or the
     * read fails.
     */
    public static String getPlaceholder(WebElement el) {
        try {
            // Unlike getValue, an absent placeholder stays null rather than becoming "".
            return el.getAttribute("placeholderValue");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {@code true} when the element is a secure text field (a password / masked input), determined from
     * the {@code type} attribute (containing {@code SecureTextField}) or the {@code secureTextEntry}
     * flag. {@code false} when the read fails.
     */
    public static boolean isSecureField(WebElement el) {
        try {
            String type = el.getAttribute("type");
            // The type check wins; secureTextEntry is read only when type does not name a secure
            // field.
            if (type != null && type.contains("SecureTextField")) return true;
            String secure = el.getAttribute("secureTextEntry");
            // Boolean.parseBoolean accepts only "true" in any case, so a value such as "1" counts
            // as not secure.
            return secure != null && Boolean.parseBoolean(secure);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * {@code true} when {@code value} is a non-empty run of {@code *} mask characters — the secure-field
     * masked read-back. Distinguishes "masked" from "empty".
     */
    public static boolean isMaskedValue(String value) {
        // Null and empty are not masked, keeping an empty secure field apart from masked text.
        // Example: "***" is masked, "*a*" is not.
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '*') return false;
        }
        return true;
    }

    /**
     * The element's {@code type} attribute ({@code XCUIElementType…}), or {@code null} when unavailable
     * or the driver throws.
     */
    public static String getElementType(WebElement el) {
        try {
            return el.getAttribute("type");
        } catch (Exception e) {
            return null;
        }
    }

    private static final Set<String> EDITABLE_TYPES = Set.of(
            "XCUIElementTypeTextField",
            "XCUIElementTypeSecureTextField",
            "XCUIElementTypeTextView",
            "XCUIElementTypeSearchField");

    /**
     * {@code true} when {@code type} is an editable text input (TextField / SecureTextField /
     * TextView / SearchField).
     */
    public static boolean isEditableType(String type) {
        // Exact match on the full type name; null or a partial name such as "TextField" is not
        // editable.
        return type != null && EDITABLE_TYPES.contains(type);
    }

    /** Clear an editable element via the native Selenium {@code clear}. Best-effort; failures are ignored. */
    public static void clearText(WebElement el) {
        try { el.clear(); } catch (Exception ignored) { /* best-effort */ }
    }

    /** Type {@code text} into the element via plain {@code el.sendKeys}. */
    public static void sendKeysPlain(WebElement el, String text) {
        // No catch here: driver failures reach the caller, unlike the best-effort read helpers.
        el.sendKeys(text);
    }

    /**
     * Type {@code text} via W3C Actions against the currently focused element (no element scope):
     * element-less {@code new Actions(driver).sendKeys(text).perform()}.
     */
    public static void sendKeysToFocusedElement(IOSDriver driver, String text) {
        // Keys go to whatever currently has focus, so the caller must focus the target first.
        new Actions(driver).sendKeys(text).perform();
    }

    /**
     * Type {@code text} into {@code el} character-by-character, with an optional
     * {@code interCharDelayMillis} gap between consecutive chars (none after the last); {@code 0} sends
     * back-to-back.
     */
    public static void sendKeysCharByChar(WebElement el, String text, long interCharDelayMillis)
            throws InterruptedException {
        // Example: "abc" with a 50 ms delay sleeps twice, 100 ms in total; an interrupt during a
        // sleep ends typing with InterruptedException.
        for (int i = 0; i < text.length(); i++) {
            el.sendKeys(String.valueOf(text.charAt(i)));
            if (interCharDelayMillis > 0 && i < text.length() - 1) {
                Thread.sleep(interCharDelayMillis);
            }
        }
    }

    /**
     * Click {@code el} to focus it, then type {@code text} as one W3C keyboard {@link Sequence}: a
     * KEY_DOWN+KEY_UP pair per char, followed by a {@link Pause} of {@code interKeyDelayMillis} when
     * that is positive. The whole sequence is sent in a single {@code perform}.
     */
    public static void sendKeysViaW3cActions(IOSDriver driver, WebElement el, String text,
                                             long interKeyDelayMillis) {
        // The click focuses the field because the key sequence below carries no element of its
        // own.
        el.click();
        KeyInput keyboard = new KeyInput("keyboard");
        Sequence keys = new Sequence(keyboard, 0);
        // Steps by code point rather than char, so a character outside the Basic Multilingual
        // Plane is sent as one key-down/key-up pair.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int codePoint = text.codePointAt(i);
            keys.addAction(keyboard.createKeyDown(codePoint));
            keys.addAction(keyboard.createKeyUp(codePoint));
            if (interKeyDelayMillis > 0) {
                keys.addAction(new Pause(keyboard, Duration.ofMillis(interKeyDelayMillis)));
            }
        }
        // One perform for the whole text. Example: "ab" with 20 ms gives down, up, pause, down,
        // up, pause: six actions, with a pause after the last key too.
        driver.perform(Collections.singletonList(keys));
    }

    /** {@code true} when the software keyboard is showing; {@code false} when the driver throws. */
    public static boolean isKeyboardShown(IOSDriver driver) {
        try {
            return driver.isKeyboardShown();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dismiss the software keyboard with native {@code driver.hideKeyboard}. Best-effort (the keyboard
     * may already be hidden).
     */
    public static void dismissKeyboard(IOSDriver driver) {
        try {
            driver.hideKeyboard();
        } catch (Exception ignored) {
            // no keyboard up, or hideKeyboard refused
        }
    }

    /**
     * {@code true} when the element is hittable (not covered / off-screen). An absent {@code hittable}
     * attribute or a failed read counts as hittable.
     */
    public static boolean isHittable(WebElement el) {
        try {
            String h = el.getAttribute("hittable");
            // Only an explicit value other than "true" marks the element as not hittable.
            return h == null || Boolean.parseBoolean(h);
        } catch (Exception e) {
            return true;   // a failed read is not treated as a not-hittable signal
        }
    }

    /**
     * {@code true} when the element is visible (XCUIElement {@code visible}). An absent {@code visible}
     * attribute or a failed read counts as visible.
     */
    public static boolean isVisible(WebElement el) {
        try {
            String v = el.getAttribute("visible");
            // Only an explicit value other than "true" marks the element as not visible.
            return v == null || Boolean.parseBoolean(v);
        } catch (Exception e) {
            return true;   // a failed read is not treated as an off-screen signal
        }
    }

    /** Tap a resolved element via the native Selenium {@code click}. */
    public static void tapElement(WebElement el) {
        el.click();
    }

    /**
     * Scroll the view in {@code direction} (an iOS {@code mobile: scroll} direction such as {@code "down"}
     * / {@code "up"}). Best-effort ({@code false} if the gesture throws).
     */
    public static boolean scroll(IOSDriver driver, String direction) {
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("direction", direction);
            driver.executeScript("mobile: scroll", args);
            return true;
        } catch (Exception e) {
            return false; // the gesture could not be performed
        }
    }

    /**
     * Scroll so {@code el} is brought into view (iOS {@code mobile: scroll} with {@code toVisible}).
     * Best-effort ({@code false} if the gesture throws).
     */
    public static boolean scrollToVisible(IOSDriver driver, WebElement el) {
        try {
            Map<String, Object> args = new HashMap<>();
            // The cast requires a RemoteWebElement; any other element type throws
            // ClassCastException, caught below so the method returns false.
            args.put("element", ((RemoteWebElement) el).getId());
            args.put("toVisible", true);
            driver.executeScript("mobile: scroll", args);
            return true;
        } catch (Exception e) {
            return false; // the gesture could not be performed
        }
    }

    /** Available webview/native context handles. */
    public static List<String> contexts(IOSDriver driver) {
        // Copied into a new list so callers can change it without touching the driver's set.
        return new ArrayList<>(driver.getContextHandles());
    }

    /** Switch into a webview/native context. */
    public static void switchContext(IOSDriver driver, String handle) {
        driver.context(handle);
    }

    // ---- Read-back accessors for reports (observational only) ----

    /** Key accessibility attributes of the element as a string, for reports (observational). */
    public static String describeAttributes(WebElement el) {
        if (el == null) return "<null element>";
        try {
            // All reads share one try, so a single failing read replaces the whole description
            // with the error marker.
            return "[type=" + el.getAttribute("type")
                    + ",value=" + el.getAttribute("value")
                    + ",enabled=" + el.getAttribute("enabled")
                    + ",hittable=" + el.getAttribute("hittable")
                    + ",visible=" + el.getAttribute("visible") + "]";
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

    /** The element's rect as a string, for reports (observational), or an error marker when the read fails. */
    public static String describeRect(WebElement el) {
        try {
            return el.getRect().toString();
        } catch (Exception e) {
            return "<err:" + e.getClass().getSimpleName() + ">";
        }
    }

    // ---- Soft-keypad keys, located by accessibility id ----

    /** The keypad key name for a digit (the digit itself), or {@code null} for any other char. */
    public static String keypadKeyNameFor(char digit) {
        // Character.isDigit also accepts non-ASCII Unicode digits, which come back as their own
        // key name.
        return Character.isDigit(digit) ? String.valueOf(digit) : null;
    }

    public static void tapKeypadKey(IOSDriver driver, String key) {
        // Not best-effort: findElement throws when no key has this id; keypadKeyExists can probe
        // first.
        driver.findElement(AppiumBy.accessibilityId(key)).click();
    }

    /** {@code true} when a key with that accessibility id exists; {@code false} when absent or the lookup throws. */
    public static boolean keypadKeyExists(IOSDriver driver, String key) {
        try {
            // findElements gives an empty list for a missing key, so absence is not an exception
            // here.
            return !driver.findElements(AppiumBy.accessibilityId(key)).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
