/*
 * Looks up one element by its locator each time it runs and exposes the match through getElement.
 */
package com.draralio.smart.actions.driver;

import com.draralio.smart.actions.SmartAction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public final class FindElementAction implements SmartAction {
    private static final Logger log = LogManager.getLogger(FindElementAction.class);
    private final By locator;
    private WebElement element;

    @Override
    public void execute(WebDriver driver) {
        // findElement throws NoSuchElementException rather than returning null, so a missing
        // element aborts the calling chain instead of letting it try the next action.
        element = driver.findElement(locator);
    }

    public @Override
    WebElement getElement() {
        return element;
    }

    public FindElementAction(By locator){this.locator=locator;}
}
