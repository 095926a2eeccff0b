/*
 * Runs every configured action in list order against a driver and ignores any elements they
 * expose. An exception from one action propagates and skips the remaining actions.
 */
package com.draralio.smart.element;

import com.draralio.smart.actions.SmartAction;
import com.draralio.smart.config.SmartConfig;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;

/**
 * In a final class a protected constructor limits creation to this package, as SmartWebElement
 * does.
 */
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public final class SmartElementActionExecutor {
    private static final Logger log = LogManager.getLogger(SmartElementActionExecutor.class);
    private final SmartConfig config;

    public void execute(WebDriver driver) {
        for (SmartAction action : config.actions()) {
            log.debug("Executing action: {}", action.getClass().getSimpleName());
            action.execute(driver);
        }
    }
}
