/*
 * Wraps a WebDriver so that finding an element first runs the configured action chain. It falls
 * back to a plain locator lookup only when no action yields an element. The result is wrapped in a
 * SmartWebElement on the same driver, and that wrapper's click runs its own action list.
 */
package com.draralio.smart.driver;

import com.draralio.smart.config.SmartConfig;
import com.draralio.smart.element.SmartWebElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public final class SmartDriver {
    private static final Logger log = LogManager.getLogger(SmartDriver.class);

    private final WebDriver driver;

    private final SmartConfig config;

    private final SmartDriverActionExecutor actionExecutor;

    public SmartDriver(WebDriver driver, SmartConfig config) {
        this.driver = driver;
        this.config = config;
        this.actionExecutor = new SmartDriverActionExecutor(config);
    }
    public SmartWebElement findElement(By locator) {
        try {
            log.debug("Attempting to find element by locator: {}", locator);
            // The chain uses each action's own locator, not the one passed here. This locator only
            // feeds the logging and the fallback.
            WebElement element = actionExecutor.executeFindElementActions(driver);
            if (element == null) {
                element = driver.findElement(locator); // no configured action yielded one: the plain find
            }
            log.debug("Element found: {}", element);
            return new SmartWebElement(driver, element);
        } catch (Exception e) {
            log.error("Error occurred while finding element by locator: {}", locator, e);
            // Logged and then rethrown unchanged. The try body throws only unchecked exceptions,
            // so the method needs no throws clause.
            throw e;
        }
    }

    public WebDriver getDriver() {
        return this.driver;
    }

    public SmartConfig getConfig() {
        return this.config;
    }

    public SmartDriverActionExecutor getActionExecutor() {
        return this.actionExecutor;
    }
}
