/*
 * A step run against a WebDriver that can expose an element it produced; the default getElement
 * returns null.
 */
package com.draralio.smart.actions;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public interface SmartAction {
    void execute(WebDriver driver);

    default WebElement getElement() {
        return null;
    }
}
