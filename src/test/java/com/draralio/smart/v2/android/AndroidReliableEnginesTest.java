/*
 * Drives the Android tap, enter and swipe engines through an AndroidDriver connected to the stub
 * Appium server that StandIn starts once for the class, with a new session for every test. Each
 * test builds one engine from a ById resolver, a config taken from defaults() with at most one or
 * two fields changed, and the shared logger, then runs it. It checks the result's success flag and
 * the phrases in its message or diagnostics, and then reads the screen back through the driver to
 * confirm the effect. The tap test also asks the stub over HTTP which taps it recorded.
 */
package com.draralio.smart.v2.android;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draralio.StandIn;
import com.draralio.smart.v2.android.enter.reliableenter.EnterExecutionResult;
import com.draralio.smart.v2.android.enter.reliableenter.EnterTarget;
import com.draralio.smart.v2.android.enter.reliableenter.ReliableEnterEngine;
import com.draralio.smart.v2.android.enter.reliableenter.config.EnterRecoveryConfig;
import com.draralio.smart.v2.android.swipe.reliableswipe.Direction;
import com.draralio.smart.v2.android.swipe.reliableswipe.DirectionalSwipe;
import com.draralio.smart.v2.android.swipe.reliableswipe.Mode;
import com.draralio.smart.v2.android.swipe.reliableswipe.ReliableSwipeEngine;
import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeExecutionResult;
import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeRequest;
import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeTarget;
import com.draralio.smart.v2.android.swipe.reliableswipe.config.SwipeConfig;
import com.draralio.smart.v2.android.swipe.reliableswipe.report.StrategyMemo;
import com.draralio.smart.v2.android.tap.reliabletap.ReliableTapEngine;
import com.draralio.smart.v2.android.tap.reliabletap.TapExecutionResult;
import com.draralio.smart.v2.android.tap.reliabletap.TapTarget;
import com.draralio.smart.v2.android.tap.reliabletap.config.RecoveryConfig;
import com.draralio.smart.v2.android.tap.reliabletap.config.RecoveryDepth;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.options.UiAutomator2Options;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebElement;

/** The Android reliable engines against the Appium stand-in (stubs/appium_stub.py) through a real AndroidDriver. */
class AndroidReliableEnginesTest {

    private static final Logger log = LogManager.getLogger(AndroidReliableEnginesTest.class);
    /**
     * Started once in startAppium and shared by every test; its url is the base for both the
     * driver session and the /stub/taps query.
     */
    private static StandIn appium;
    /**
     * Replaced before each test and quit after it, so no test works on another test's session.
     */
    private AndroidDriver driver;

    /** The caller's resolver: a resource id looked up on the current screen. */
    record ById(AndroidDriver driver, String id, WebElement[] last)
            implements com.draralio.smart.v2.android.tap.reliabletap.ElementResolver,
                       com.draralio.smart.v2.android.swipe.reliableswipe.ElementResolver {
        /**
         * Records have final fields, so the one-slot array acts as a mutable cache: resolve and
         * locateNow write the last element found into it and current reads it back.
         */
        ById(AndroidDriver driver, String id) { this(driver, id, new WebElement[1]); }
        /**
         * findElement throws when the id is absent, so a missing target surfaces as an exception;
         * a hit is cached before it is returned.
         */
        public WebElement resolve() { return last[0] = driver.findElement(AppiumBy.id(id)); }
        /**
         * Does no lookup and returns null until resolve or locateNow has found something.
         */
        public WebElement current() { return last[0]; }
        public WebElement locateNow() {
            // findElements returns an empty list instead of throwing, so absence yields null and
            // leaves the cached handle untouched.
            List<WebElement> found = driver.findElements(AppiumBy.id(id));
            return found.isEmpty() ? null : (last[0] = found.get(0));
        }
        /**
         * This is the text the engines quote in messages, for example "Element not found:
         * id=nope".
         */
        public String describe() { return "id=" + id; }
    }

    @BeforeAll
    static void startAppium() throws Exception {
        // The stub script and the screen file it serves are fixed for the whole class.
        appium = new StandIn("appium_stub.py", "stubs/android_screen.json");
    }

    @AfterAll
    static void stopAppium() {
        appium.close();
    }

    @BeforeEach
    void session() throws Exception {
        // Default UiAutomator2 options are enough, because the session only has to reach
        // appium.url.
        driver = new AndroidDriver(URI.create(appium.url).toURL(), new UiAutomator2Options());
    }

    @AfterEach
    void quit() {
        driver.quit();
    }

    /**
     * Throws if the id is not on the current screen, which keeps a wrong assertion from passing
     * silently.
     */
    private String text(String id) {
        return driver.findElement(AppiumBy.id(id)).getText();
    }

    /**
     * Each CSV row pairs a TapMethod constant with the tap kind the stub should record for it; for
     * example, W3C_DWELL_TAP is expected to show up as "tap".
     */
    @ParameterizedTest
    @CsvSource({"CLICK, click", "CLICK_GESTURE, clickGesture", "LONG_CLICK_GESTURE, longClickGesture", "W3C_DWELL_TAP, tap"})
    void tapsVisibleElement(RecoveryConfig.TapMethod method, String recordedAs) throws Exception {
        RecoveryConfig cfg = RecoveryConfig.defaults();
        cfg.happyPathTap = method;
        TapExecutionResult r = new ReliableTapEngine(driver, new TapTarget(new ById(driver, "login")), cfg, log).tap();
        assertTrue(r.isSuccess(), r.message());
        // "find:direct" is expected because login is found without any scrolling.
        assertTrue(r.message().contains("find:direct"), r.message());
        // The stub's tap log is fetched as plain text and checked by substring against its JSON
        // spacing, so both the kind and the element name must appear.
        String taps = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(appium.url + "/stub/taps")).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(taps.contains("\"kind\": \"" + recordedAs) && taps.contains("\"element\": \"login\""), taps);
        // A long-click gesture is expected to leave the status at "Signed out", while every other
        // method should sign in.
        assertEquals(method == RecoveryConfig.TapMethod.LONG_CLICK_GESTURE ? "Signed out" : "Signed in", text("status"));
    }

    @Test
    void tapScrollsOffScreenTargetIntoView() {
        TapExecutionResult r = new ReliableTapEngine(driver, new TapTarget(new ById(driver, "checkout")),
                RecoveryConfig.defaults(), log).tap();
        assertTrue(r.isSuccess(), r.message());
        // checkout is not found directly, so the message must show that the engine found it by
        // scrolling.
        assertTrue(r.message().contains("find.scroll"), r.message());
        assertEquals("Ordered", text("checkout"));
    }

    @Test
    void tapHidesTheKeyboardOverATargetInTheBottomZone() {
        // Clicking the username field opens the keyboard, and the next assertion confirms that
        // precondition before the tap.
        driver.findElement(AppiumBy.id("username")).click();
        assertTrue(driver.isKeyboardShown());
        TapExecutionResult r = new ReliableTapEngine(driver, new TapTarget(new ById(driver, "item_5")),
                RecoveryConfig.defaults(), log).tap();
        assertTrue(r.isSuccess(), r.message());
        // The keyboard is gone after the tap, so the engine hid it on the way to item_5.
        assertFalse(driver.isKeyboardShown());
    }

    @Test
    void minimalRecoveryReFindsAHandleGoneStaleBeforeTheTap() {
        // A handle whose id the server does not know, standing for a view that no longer exists,
        // so commands on it are expected to fail as stale.
        RemoteWebElement gone = new RemoteWebElement();
        gone.setParent(driver);
        gone.setId("recreated-view");
        ById login = new ById(driver, "login");
        // The counter lives in an array so the anonymous resolver can change it.
        int[] finds = {0};
        RecoveryConfig cfg = RecoveryConfig.defaults();
        cfg.depth = RecoveryDepth.MINIMAL;
        TapExecutionResult r = new ReliableTapEngine(driver, new TapTarget(new com.draralio.smart.v2.android.tap.reliabletap.ElementResolver() {
            // Only resolve advances the counter: the first call hands back the dead handle and
            // every later call does a real lookup of login.
            public WebElement resolve() { return finds[0]++ == 0 ? gone : login.resolve(); }
            // While exactly one resolve has run, the engine's current handle is still the dead
            // one; after the re-find it is login's cached element.
            public WebElement current() { return finds[0] == 1 ? gone : login.current(); }
            public String describe() { return login.describe(); }
        }), cfg, log).tap();
        assertTrue(r.isSuccess() && r.message().contains("tap.staleRefind"), r.message());
        assertEquals("Signed in", text("status"));
    }

    @Test
    void tapDiagnosesTargetThatNeverAppears() {
        RecoveryConfig cfg = RecoveryConfig.defaults();
        // Lowered from the default so the search for an id that is never on screen gives up after
        // two passes.
        cfg.scrollMaxPasses = 2;
        TapExecutionResult r = new ReliableTapEngine(driver, new TapTarget(new ById(driver, "nope")), cfg, log).tap();
        assertFalse(r.isSuccess());
        assertEquals("Element not found: id=nope", r.message());
        // The diagnostics name the underlying exception, while the message gives only the plain
        // verdict.
        assertTrue(r.diagnostics().contains("NoSuchElementException"), r.diagnostics());
    }

    @Test
    void enterIsVerifiedByReadingTheTextBack() {
        EnterExecutionResult r = new ReliableEnterEngine(driver, new EnterTarget(new ById(driver, "username")),
                EnterRecoveryConfig.defaults(), log).enter("alice", false);
        assertTrue(r.isSuccess(), r.message());
        // The message records the field's value before typing ("") and after it ("alice"), which
        // is how the engine verifies the input.
        assertTrue(r.message().contains("precheck: \"\"") && r.message().contains("postcheck: \"alice\""), r.message());
        assertEquals("alice", text("username"));
    }

    @Test
    void enterReportsAFieldThatAltersTheValue() {
        EnterExecutionResult r = new ReliableEnterEngine(driver, new EnterTarget(new ById(driver, "zip")),
                EnterRecoveryConfig.defaults(), log).enter("123456", false);
        assertFalse(r.isSuccess());
        assertTrue(r.message().contains("did not match what was typed"), r.message());
        // Only the prefix "12345" of the six typed digits is checked, because the zip field
        // changes what is typed and the engine is expected to report the value it read back.
        assertTrue(r.message().contains("field shows \"12345"), r.message());
    }

    @Test
    void enterIntoALabelGetsTheEnginesDiagnosis() {
        EnterExecutionResult r = new ReliableEnterEngine(driver, new EnterTarget(new ById(driver, "title")),
                EnterRecoveryConfig.defaults(), log).enter("alice", false);
        assertFalse(r.isSuccess(), r.message());
        // title is a label, so the enter fails with the engine's own wording, and the label's text
        // "Shop" stays unchanged.
        assertTrue(r.message().startsWith("Could not enter data into id=title: Cannot set the element"), r.message());
        assertTrue(r.diagnostics().contains("InvalidElementStateException"), r.diagnostics());
        assertEquals("Shop", text("title"));
    }

    @Test
    void swipesToElementBelowTheFold() {
        ById item = new ById(driver, "item_15");
        // item_15 is not on the screen before the swipe.
        assertEquals(null, item.locateNow());
        SwipeExecutionResult r = new ReliableSwipeEngine(driver,
                new SwipeRequest(Direction.UP, Mode.TO_ELEMENT, new SwipeTarget(item), 5),
                SwipeConfig.defaults(), new StrategyMemo(), log).swipe();
        assertTrue(r.isSuccess(), r.message());
        // The target is expected to appear after 2 of the allowed 5 swipes.
        assertTrue(r.message().contains("reveal: 2 swipe(s)"), r.message());
        assertTrue(item.locateNow().isDisplayed());
        // A new engine and StrategyMemo run on the same, already scrolled session; the message
        // quotes the limit of 5 but is expected to record only 2 swipes.
        SwipeExecutionResult missing = new ReliableSwipeEngine(driver,
                new SwipeRequest(Direction.UP, Mode.TO_ELEMENT, new SwipeTarget(new ById(driver, "nope")), 5),
                SwipeConfig.defaults(), new StrategyMemo(), log).swipe();
        assertFalse(missing.isSuccess());
        assertTrue(missing.message().startsWith("Unable to swipe the target element into view after 5 swipe(s).")
                && missing.message().contains("swipes: 2"), missing.message());
    }

    @Test
    void fixedSwipeStopsAtTheContentBoundary() {
        // FIXED mode needs no target, so null is passed; up to 5 swipes are requested.
        SwipeExecutionResult r = new ReliableSwipeEngine(driver, new SwipeRequest(Direction.UP, Mode.FIXED, null, 5),
                SwipeConfig.defaults(), new StrategyMemo(), log).swipe();
        assertTrue(r.isSuccess(), r.message());
        assertTrue(r.message().contains("(stopped at content boundary)"), r.message());
        // item_1 has scrolled off, so the content did move before the boundary stopped it.
        assertTrue(driver.findElements(AppiumBy.id("item_1")).isEmpty());
        // Once at the boundary, a single further swipe cannot move anything and is expected to be
        // reported as a failure.
        SwipeExecutionResult once = new ReliableSwipeEngine(driver, new SwipeRequest(Direction.UP, Mode.FIXED, null, 1),
                SwipeConfig.defaults(), new StrategyMemo(), log).swipe();
        assertFalse(once.isSuccess(), once.message());
        assertEquals("Checkout", text("checkout"));
    }

    @Test
    void directionalSwipeMovesAndRestoresSettings() {
        // Two bottom-to-top swipes both move the content, so moved is true and 2 swipes are
        // counted.
        DirectionalSwipe.Result up = DirectionalSwipe.verifiedSwipe(driver, "bottomToTop", 2, log);
        assertTrue(up.moved, up.summary());
        assertEquals(2, up.swipes);
        assertTrue(driver.findElements(AppiumBy.id("login")).isEmpty());
        // Three left-to-right swipes are requested, but the count of 1 shows the helper stopped
        // after the first swipe failed to move the content.
        DirectionalSwipe.Result sideways = DirectionalSwipe.verifiedSwipe(driver, "leftToRight", 3, log);
        assertFalse(sideways.moved, sideways.summary());
        assertEquals(1, sideways.swipes);
        // The setting reads 10000 after the swipes, which is what the test name calls restoring
        // settings.
        assertEquals(10000L, ((Number) driver.getSettings().get("waitForIdleTimeout")).longValue());
    }
}
