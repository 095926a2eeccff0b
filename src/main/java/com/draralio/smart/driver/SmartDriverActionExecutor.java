/*
 * Runs the configured actions in list order against a driver and returns the first element any
 * action exposes. It returns null when no action exposes one or when the list is empty.
 */
package com.draralio.smart.driver;

import com.draralio.smart.actions.SmartAction;
import com.draralio.smart.config.SmartConfig;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

@AllArgsConstructor(access = AccessLevel.PROTECTED)
public final class SmartDriverActionExecutor {
    private static final Logger log = LogManager.getLogger(SmartDriverActionExecutor.class);
    private final SmartConfig config;

    public WebElement executeFindElementActions(WebDriver driver) {
        for (SmartAction action : config.actions()) {
            log.debug("Executing action: {}", action.getClass().getSimpleName());
            action.execute(driver);
            // Once an action yields an element, the later actions are not run. An exception from
            // any action escapes the loop and skips the rest.
            if (action.getElement() != null) {
                log.debug("Element found by action: {}", action.getClass().getSimpleName());
                return action.getElement();
            }
        }
        return null;
    }
}
