package com.draralio.smart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.draralio.smart.actions.SmartAction;
import com.draralio.smart.actions.driver.EnabledCheckAction;
import com.draralio.smart.actions.driver.ExplicitWaitAction;
import com.draralio.smart.actions.driver.FindElementAction;
import com.draralio.smart.actions.driver.FindEnabledElementAction;
import com.draralio.smart.actions.element.ActionClickOnElementAction;
import com.draralio.smart.actions.element.ClickOnElementAction;
import com.draralio.smart.config.SmartConfig;
import com.draralio.smart.driver.SmartDriver;
import com.draralio.smart.element.SmartWebElement;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/** D1 and D2 against Debian's headless Chromium, on a page served from loopback. */
class SmartActionsTest {
    /**
     * #off precedes #on in document order, so a plain find by class "b" returns the disabled
     * button. Each click on #on bumps the counter shown in #out. #late only appears 700 ms after
     * load, so only a waiting action can find it.
     */
    private static final String PAGE = """
            <html><body>
            <button id="off" class="b" disabled>off</button>
            <button id="on" class="b" onclick="document.getElementById('out').textContent = ++n">on</button>
            <input id="lone" disabled>
            <p id="out">0</p>
            <script>var n = 0; setTimeout(() => document.body.insertAdjacentHTML('beforeend', '<p id="late">late</p>'), 700);</script>
            </body></html>""";

    /**
     * A fresh browser profile directory for this class, which JUnit creates before start() runs
     * and deletes afterwards.
     */
    @TempDir
    static Path profile;
    static HttpServer server;
    static WebDriver driver;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port; the page URL reads it back in load().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers with the same page.
        server.createContext("/", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        // The profile flag points Chromium at the temp directory, so every run starts from an
        // empty profile.
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
                "--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run",
                "--user-data-dir=" + profile);
        driver = new ChromeDriver(new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).usingAnyFreePort().build(), options);
    }

    @AfterAll
    static void stop() {
        driver.quit();
        server.stop(0);
    }

    @BeforeEach
    void load() {
        // Reloading before each test resets the counter to 0, restores #lone and restarts the
        // #late timer.
        driver.get("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * The actions form a chain that is tried in the order given.
     */
    private static SmartConfig config(SmartAction... actions) {
        return SmartConfig.builder().actions(List.of(actions)).build();
    }

    private static WebElement find(By locator, SmartAction... actions) {
        // A new SmartDriver per call, so no chain state carries from one find to the next.
        return new SmartDriver(driver, config(actions)).findElement(locator).getElement();
    }

    /**
     * Plain WebDriver lookup, used as the expected element.
     */
    private static WebElement byId(String id) {
        return driver.findElement(By.id(id));
    }

    @Test
    void findElementRunsEachConfiguredFindAction() {
        assertEquals(byId("on"), find(By.id("on"), new FindElementAction(By.id("on"))));
        assertEquals(byId("on"), find(By.className("b"), new FindEnabledElementAction(By.className("b"))));
        // The 10 s wait comfortably covers the 700 ms before #late is inserted.
        assertEquals("late", find(By.id("late"), new ExplicitWaitAction(By.id("late"), Duration.ofSeconds(10))).getText());
        assertEquals(byId("on"), find(By.id("on"), new EnabledCheckAction(byId("on"))));
    }

    @Test
    void clickRunsEachConfiguredClickAction() {
        // The counter goes 1, 2, 3, which proves each click landed exactly once.
        SmartWebElement button = new SmartDriver(driver, config(new FindElementAction(By.id("on")))).findElement(By.id("on"));
        button.click(); // a found element clicks plainly until a click chain is configured
        assertEquals("1", byId("out").getText());
        // setConfig swaps the click chain on the same element.
        button.setConfig(config(new ClickOnElementAction(button.getElement())));
        button.click();
        assertEquals("2", byId("out").getText());
        button.setConfig(config(new ActionClickOnElementAction(button.getElement())));
        button.click();
        assertEquals("3", byId("out").getText());
    }

    @Test
    void chainStopsAtTheFirstActionThatYieldsAnElement() {
        By buttons = By.className("b");
        // a disabled element yields nothing, so the next action is asked
        assertEquals(byId("on"), find(buttons, new EnabledCheckAction(byId("off")), new FindEnabledElementAction(buttons)));
        // the first action that finds wins, later ones are not asked
        assertEquals(byId("off"), find(buttons, new FindElementAction(buttons), new FindEnabledElementAction(buttons)));
        // a single match is taken even when disabled; several disabled yield nothing
        assertEquals(byId("lone"), find(By.id("lone"), new FindEnabledElementAction(By.id("lone"))));
        // Both matches are disabled, so the enabled finder yields nothing and the check action
        // supplies #on.
        By disabled = By.cssSelector("#off, #lone");
        assertEquals(byId("on"), find(disabled, new FindEnabledElementAction(disabled), new EnabledCheckAction(byId("on"))));
        // when no action yields one, the locator itself finds the element
        assertEquals(byId("on"), find(By.id("on"), new EnabledCheckAction(byId("off"))));
    }

    @Test
    void aReusedChainMovesOnOnceTheFirstMatchIsGone() {
        // One SmartDriver is reused, so the second find runs the same chain again.
        SmartDriver smart = new SmartDriver(driver, config(new FindEnabledElementAction(By.id("lone")), new FindElementAction(By.id("on"))));
        assertEquals(byId("lone"), smart.findElement(By.id("lone")).getElement());
        ((JavascriptExecutor) driver).executeScript("document.getElementById('lone').remove()");
        // Once #lone is gone, the second action's #on is returned even though the locator still
        // names #lone.
        assertEquals(byId("on"), smart.findElement(By.id("lone")).getElement());
    }

    @Test
    void failuresReachTheCaller() {
        // The first action's NoSuchElementException propagates, although the second action would
        // have found #on.
        assertThrows(NoSuchElementException.class,
                () -> find(By.id("none"), new FindElementAction(By.id("none")), new FindElementAction(By.id("on"))));
        assertThrows(NoSuchElementException.class,
                () -> find(By.id("none"), new FindEnabledElementAction(By.id("none")), new EnabledCheckAction(null)));
        // A wait that runs out raises Selenium's TimeoutException, not NoSuchElementException.
        assertThrows(TimeoutException.class,
                () -> find(By.id("none"), new ExplicitWaitAction(By.id("none"), Duration.ofMillis(300))));
        SmartWebElement button = new SmartDriver(driver, config(new FindElementAction(By.id("on")))).findElement(By.id("on"));
        button.setConfig(config(new ClickOnElementAction(button.getElement()), new ActionClickOnElementAction(button.getElement())));
        // Reloading makes the held element and both actions' references stale.
        load();
        assertThrows(StaleElementReferenceException.class, button::click);
    }
}
