/*
 * Checks a fixed element when run and exposes it through getElement only if it is non-null and
 * enabled. Otherwise getElement returns null, so a find chain moves on to its next action.
 */
package com.draralio.smart.actions.driver;

import com.draralio.smart.actions.SmartAction;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public final class EnabledCheckAction implements SmartAction {
    private final WebElement element;
    private WebElement enabledElement;

    @Override
    public void execute(WebDriver driver) {
        enabledElement = (element != null && element.isEnabled()) ? element : null;
    }

    @Override
    public WebElement getElement() {
        return enabledElement;
    }

    public EnabledCheckAction(WebElement element){this.element=element;}
}
