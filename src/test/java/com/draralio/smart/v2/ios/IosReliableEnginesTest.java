/*
 * Runs the iOS tap, enter and swipe engines through an IOSDriver connected to the stub Appium
 * server that StandIn starts once for the class, opening and quitting a session around each test.
 * The helpers tap, enter and swipe build a new engine and a new ByName resolver on every call, so
 * no cached handle or strategy memo carries from one call to the next. Tests check the phrases the
 * engines put in their messages and diagnostics. They then confirm the effect through the value
 * attribute or through whether an element is displayed. Several tests make more than one engine
 * call on the same session, so each later call starts from the scroll position the earlier ones
 * left.
 */
package com.draralio.smart.v2.ios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draralio.StandIn;
import com.draralio.smart.v2.ios.enter.reliableenter.EnterExecutionResult;
import com.draralio.smart.v2.ios.enter.reliableenter.EnterTarget;
import com.draralio.smart.v2.ios.enter.reliableenter.ReliableEnterEngine;
import com.draralio.smart.v2.ios.enter.reliableenter.config.EnterRecoveryConfig;
import com.draralio.smart.v2.ios.swipe.reliableswipe.Direction;
import com.draralio.smart.v2.ios.swipe.reliableswipe.DirectionalSwipe;
import com.draralio.smart.v2.ios.swipe.reliableswipe.Mode;
import com.draralio.smart.v2.ios.swipe.reliableswipe.ReliableSwipeEngine;
import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeExecutionResult;
import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeRequest;
import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeTarget;
import com.draralio.smart.v2.ios.swipe.reliableswipe.config.SwipeConfig;
import com.draralio.smart.v2.ios.swipe.reliableswipe.report.StrategyMemo;
import com.draralio.smart.v2.ios.tap.reliabletap.ReliableTapEngine;
import com.draralio.smart.v2.ios.tap.reliabletap.TapExecutionResult;
import com.draralio.smart.v2.ios.tap.reliabletap.TapTarget;
import com.draralio.smart.v2.ios.tap.reliabletap.config.RecoveryConfig;
import com.draralio.smart.v2.ios.tap.reliabletap.config.RecoveryDepth;

import io.appium.java_client.AppiumBy;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.options.XCUITestOptions;

import java.net.URI;
import java.time.Duration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebElement;

/** The iOS reliable engines through a real IOSDriver against the Appium stand-in (stubs/appium_stub.py, ios_screen.json). */
class IosReliableEnginesTest {

    private static final Logger log = LogManager.getLogger(IosReliableEnginesTest.class);
    private static StandIn appium;
    private IOSDriver driver;

    /** The caller's resolver: an accessibility id looked up on the current screen. */
    record ByName(IOSDriver driver, String name, WebElement[] last)
            implements com.draralio.smart.v2.ios.tap.reliabletap.ElementResolver,
                       com.draralio.smart.v2.ios.swipe.reliableswipe.ElementResolver {
        /**
         * Record fields are final, so the one-slot array is the mutable cache that resolve and
         * locateNow fill and current reads.
         */
        ByName(IOSDriver driver, String name) { this(driver, name, new WebElement[1]); }
        /**
         * findElement throws when nothing has this accessibility id, and a hit is stored before it
         * is returned.
         */
        public WebElement resolve() { return last[0] = driver.findElement(AppiumBy.accessibilityId(name)); }
        public WebElement current() { return last[0]; }
        public WebElement locateNow() {
            List<WebElement> found = driver.findElements(AppiumBy.accessibilityId(name));
            // With findElements, absence yields null instead of an exception, and the cache
            // changes only on a hit.
            return found.isEmpty() ? null : (last[0] = found.get(0));
        }
        /**
         * The engines quote this string in their messages, as in "Element not found:
         * accessibilityId=nowhere".
         */
        public String describe() { return "accessibilityId=" + name; }
    }

    @BeforeAll
    static void startAppium() throws Exception {
        appium = new StandIn("appium_stub.py", "stubs/ios_screen.json");
    }

    @AfterAll
    static void stopAppium() {
        appium.close();
    }

    @BeforeEach
    void newSession() throws Exception {
        // The options carry only a device name; everything else in the session comes from the stub
        // server at appium.url.
        driver = new IOSDriver(URI.create(appium.url).toURL(),
                new XCUITestOptions().setDeviceName("iPhone stand-in"));
    }

    @AfterEach
    void endSession() {
        driver.quit();
    }

    /**
     * Each call gets a fresh resolver, so a handle found in one tap is never reused by the next.
     */
    private TapExecutionResult tap(String name, RecoveryConfig cfg) {
        return new ReliableTapEngine(driver, new TapTarget(new ByName(driver, name)), cfg, log).tap();
    }

    private EnterExecutionResult enter(String name, String text) {
        EnterRecoveryConfig cfg = EnterRecoveryConfig.defaults();
        // Shortened for every enter in this class so the read-back check does not wait long,
        // including on fields that never match.
        cfg.verifyPollTimeout = Duration.ofMillis(300);
        return new ReliableEnterEngine(driver, new EnterTarget(new ByName(driver, name)), cfg, log).enter(text, false);
    }

    private SwipeExecutionResult swipe(Direction direction, Mode mode, String target, int maxSwipes) {
        // FIXED swipes pass a null target straight through; otherwise the name is wrapped in a
        // resolver.
        SwipeTarget swipeTarget = target == null ? null : new SwipeTarget(new ByName(driver, target));
        // A new StrategyMemo on each call means nothing one swipe records is seen by the next.
        return new ReliableSwipeEngine(driver, new SwipeRequest(direction, mode, swipeTarget, maxSwipes),
                SwipeConfig.defaults(), new StrategyMemo(), log).swipe();
    }

    private String value(String name) {
        // Switch state is checked through this value: the tests treat "1" as switched on.
        return driver.findElement(AppiumBy.accessibilityId(name)).getAttribute("value");
    }

    private boolean shown(String name) {
        // Returns false for an absent element instead of throwing, so it can assert that something
        // has scrolled away.
        List<WebElement> found = driver.findElements(AppiumBy.accessibilityId(name));
        return !found.isEmpty() && found.get(0).isDisplayed();
    }

    @ParameterizedTest
    @EnumSource(RecoveryConfig.TapMethod.class)
    void tapTogglesTheSwitch(RecoveryConfig.TapMethod method) {
        RecoveryConfig cfg = RecoveryConfig.defaults();
        cfg.happyPathTap = method;
        cfg.tapSettleEnabled = true;

        TapExecutionResult result = tap("remember", cfg);

        assertTrue(result.isSuccess(), result.message());
        // The message must show a direct find and a gate that waited for the switch to be hittable
        // and visible.
        assertTrue(result.message().contains("find:direct") && result.message().contains("gate:hittable+visible"),
                result.message());
        assertEquals("1", value("remember"));
    }

    @Test
    void tapOnAnElementBelowTheFoldScrollsItIntoViewAndTapsAgain() {
        RecoveryConfig cfg = RecoveryConfig.defaults();
        // A short wait for hittability lets the engine move quickly to recovery for terms, which
        // lies below the fold.
        cfg.hittableVisibleTimeout = Duration.ofMillis(300);

        TapExecutionResult result = tap("terms", cfg);

        assertTrue(result.isSuccess(), result.message());
        // Success is expected only after recovery, with the not-hittable step named in the
        // message.
        assertTrue(result.message().contains("(after recovery)") && result.message().contains("tap.notHittable"),
                result.message());
        assertEquals("1", value("terms"));
    }

    @Test
    void tapHidesTheKeyboardOverATargetInTheBottomZone() {
        // Tapping the username field opens the keyboard before the engine targets row_8.
        driver.findElement(AppiumBy.accessibilityId("username")).click();
        RecoveryConfig cfg = RecoveryConfig.defaults();
        cfg.hittableVisibleTimeout = Duration.ofMillis(300);

        TapExecutionResult result = tap("row_8", cfg);

        // The tap must succeed without recovery, and the keyboard is hidden afterwards.
        assertTrue(result.isSuccess() && !result.message().contains("(after recovery)"), result.message());
        assertFalse(driver.isKeyboardShown());
    }

    @Test
    void minimalRecoveryReFindsAHandleGoneStaleBeforeTheTap() {
        // A handle with an id the server does not know, so using it is expected to fail as stale.
        RemoteWebElement gone = new RemoteWebElement();
        gone.setParent(driver);
        gone.setId("recreated-view");
        ByName remember = new ByName(driver, "remember");
        int[] finds = {0};
        RecoveryConfig cfg = RecoveryConfig.defaults();
        cfg.depth = RecoveryDepth.MINIMAL;
        cfg.hittableVisibleTimeout = Duration.ofMillis(300);
        TapExecutionResult result = new ReliableTapEngine(driver, new TapTarget(new com.draralio.smart.v2.ios.tap.reliabletap.ElementResolver() {
            // The first resolve returns the dead handle and every later one performs a real
            // lookup; only resolve increments the counter.
            public WebElement resolve() { return finds[0]++ == 0 ? gone : remember.resolve(); }
            // The dead handle stays current until the second resolve has run.
            public WebElement current() { return finds[0] == 1 ? gone : remember.current(); }
            public String describe() { return remember.describe(); }
        }), cfg, log).tap();

        assertTrue(result.isSuccess() && result.message().contains("tap.staleRefind"), result.message());
        assertEquals("1", value("remember"));
    }

    @Test
    void enterTypesAndVerifiesTheValue() {
        EnterExecutionResult result = enter("username", "alice");

        assertTrue(result.isSuccess(), result.message());
        assertTrue(result.message().contains("precheck: \"\"") && result.message().contains("postcheck: \"alice\""),
                result.message());
        assertEquals("alice", value("username"));
    }

    @Test
    void enterSkipsTheCheckOfASecureFieldAndReportsAFieldThatCutsTheValue() {
        EnterExecutionResult secure = enter("password", "s3cret");
        assertTrue(secure.isSuccess(), secure.message());
        // password is a secure field, so the engine skips reading its value back and still reports
        // success.
        assertTrue(secure.message().contains("validate skipped(secure)"), secure.message());

        EnterExecutionResult limited = enter("pin", "123456");
        assertFalse(limited.isSuccess());
        // pin keeps only four of the six typed digits, and the engine reports both values along
        // with a mismatch outcome in its diagnostics.
        assertTrue(limited.message().contains("typed \"123456\", field shows \"1234\""), limited.message());
        assertTrue(limited.diagnostics().contains("verifyOutcome=mismatch"), limited.diagnostics());
    }

    @Test
    void swipeToElementRevealsIt() {
        SwipeExecutionResult cell = swipe(Direction.UP, Mode.TO_ELEMENT, "row_25", 6);
        assertTrue(cell.isSuccess(), cell.message());
        // The message is expected to mention the swipe count and the drag geometry used to reveal
        // the row.
        assertTrue(cell.message().contains("swipe(s)") && cell.message().contains("drag x"), cell.message());
        assertTrue(shown("row_25"));

        SwipeExecutionResult button = swipe(Direction.UP, Mode.TO_ELEMENT, "submit", 6);
        assertTrue(button.isSuccess(), button.message());
        // submit is reached by a predicate scroll instead of counted drags, and the message names
        // that path.
        assertTrue(button.message().contains("reveal: predicate scroll-to-element"), button.message());
        assertTrue(shown("submit"));
    }

    @Test
    void fixedSwipeMovesTheContent() {
        SwipeExecutionResult result = swipe(Direction.UP, Mode.FIXED, null, 2);

        assertTrue(result.isSuccess(), result.message());
        // Exactly 2 swipes are reported, with nothing after the count on the first line, so no
        // boundary stop occurred.
        assertTrue(result.message().startsWith("Performed 2 swipe(s)\n"), result.message());
        assertFalse(shown("row_5"));
    }

    @Test
    void directionalSwipeVerifiesEachGesture() {
        // Both bottom-to-top swipes must move the content, so 2 are counted and row_1 scrolls
        // away.
        DirectionalSwipe.Result result = DirectionalSwipe.verifiedSwipe(driver, "bottomToTop", 2, log);

        assertTrue(result.moved, result.summary());
        assertEquals(2, result.swipes);
        assertFalse(shown("row_1"));
    }

    @Test
    void swipesStopAtTheContentBoundary() {
        // At the top of the content, the first top-to-bottom swipe moves nothing, so only 1 of the
        // 3 is counted.
        DirectionalSwipe.Result directional = DirectionalSwipe.verifiedSwipe(driver, "topToBottom", 3, log);
        assertFalse(directional.moved, directional.summary());
        assertEquals(1, directional.swipes);

        // One downward FIXED swipe at the boundary is expected to be reported as a failure.
        SwipeExecutionResult once = swipe(Direction.DOWN, Mode.FIXED, null, 1);
        assertFalse(once.isSuccess(), once.message());

        SwipeExecutionResult fixed = swipe(Direction.DOWN, Mode.FIXED, null, 5);
        // With up to 5 allowed, the engine still performs none and reports the boundary stop.
        assertTrue(fixed.message().startsWith("Performed 0 swipe(s) (stopped at content boundary)"), fixed.message());
        assertTrue(shown("username"));
    }

    @Test
    void aTargetThatNeverAppearsGetsTheEnginesDiagnosis() {
        RecoveryConfig cfg = RecoveryConfig.defaults();
        // Two scroll passes are enough to show that the engine gives up on a name that is never
        // present.
        cfg.scrollMaxPasses = 2;
        TapExecutionResult tap = tap("nowhere", cfg);
        assertFalse(tap.isSuccess());
        assertEquals("Element not found: accessibilityId=nowhere", tap.message());
        assertTrue(tap.diagnostics().contains("lastException=NoSuchElementException"), tap.diagnostics());

        SwipeExecutionResult swipe = swipe(Direction.UP, Mode.TO_ELEMENT, "nowhere", 8);
        assertFalse(swipe.isSuccess());
        assertTrue(swipe.message().startsWith("Unable to swipe the target element into view after 8 swipe(s)."),
                swipe.message());
        // Swipe diagnostics include the velocity figures, even when the target never appears.
        assertTrue(swipe.diagnostics().contains("velocity x"), swipe.diagnostics());
    }
}
