/*
 * Clicks a fixed element through a user-interactions Actions sequence built on the driver, and
 * exposes that same element.
 */
package com.draralio.smart.actions.element;

import com.draralio.smart.actions.SmartAction;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

public final class ActionClickOnElementAction implements SmartAction {

    private final WebElement element;

    public @Override
    void execute(WebDriver driver) {
        // Unlike element.click(), this goes through the driver's input actions, which move to the
        // element before clicking.
        new Actions(driver).click(element).perform();
    }

    public ActionClickOnElementAction(WebElement element){this.element=element;}

    public @Override
    WebElement getElement() {
        return element;
    }
}
