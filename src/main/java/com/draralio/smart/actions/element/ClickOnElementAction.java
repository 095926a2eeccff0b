/*
 * Clicks a fixed element with its own click method when run. The driver argument is not used, and
 * getElement always returns the wrapped element.
 */
package com.draralio.smart.actions.element;

import com.draralio.smart.actions.SmartAction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public final class ClickOnElementAction implements SmartAction {
    private static final Logger log = LogManager.getLogger(ClickOnElementAction.class);

    private final WebElement element;

    public @Override
    void execute(WebDriver driver) {
        // Any click failure propagates to the executor, which stops running the later actions.
        element.click();
    }

    public ClickOnElementAction(WebElement element){this.element=element;}

    public @Override
    WebElement getElement() {
        return element;
    }
}
