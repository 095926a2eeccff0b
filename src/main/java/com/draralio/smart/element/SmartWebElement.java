/*
 * Pairs a found element with its driver and with an action list that click runs in place of a
 * direct click. The default list is one ClickOnElementAction on this element. setConfig replaces
 * the list, and its actions may target any element.
 */
package com.draralio.smart.element;

import com.draralio.smart.actions.element.ClickOnElementAction;
import com.draralio.smart.config.SmartConfig;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public final class SmartWebElement {
    private static final Logger log = LogManager.getLogger(SmartWebElement.class);

    private final WebDriver driver;

    private final WebElement element;

    private SmartConfig config;

    private SmartElementActionExecutor actionExecutor;

    public SmartWebElement(WebDriver driver, WebElement element) {
        this.driver = driver;
        this.element = element;
        setConfig(new SmartConfig(List.of(new ClickOnElementAction(element)))); // a plain click until configured
    }

    public SmartWebElement(WebDriver driver, WebElement element, SmartConfig config) {
        this.driver = driver;
        this.element = element;
        setConfig(config);
    }

    /**
     * Config and executor are replaced together so that click always runs the latest list. The new
     * executor keeps a reference to the given config.
     */
    public void setConfig(SmartConfig config) {
        this.config = config;
        this.actionExecutor = new SmartElementActionExecutor(config);
    }

    public void click() {
        try {
            log.info("Attempting to click on element: {}", element);
            actionExecutor.execute(driver);
            log.info("Element clicked successfully: {}", element);
        } catch (Exception e) {
            log.error("Error occurred while clicking element: {}", element, e);
            // The original exception is rethrown after logging, so callers see the error of the
            // first failing action, and the later actions are not run.
            throw e;
        }
    }

    public WebDriver getDriver() {
        return this.driver;
    }

    public WebElement getElement() {
        return this.element;
    }

    public SmartConfig getConfig() {
        return this.config;
    }

    public SmartElementActionExecutor getActionExecutor() {
        return this.actionExecutor;
    }
}
