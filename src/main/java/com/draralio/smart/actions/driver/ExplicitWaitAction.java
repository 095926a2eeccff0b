/*
 * Waits up to the given timeout for an element matching the locator to be present in the DOM, then
 * exposes it through getElement.
 */
package com.draralio.smart.actions.driver;

import com.draralio.smart.actions.SmartAction;

import java.time.Duration;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public final class ExplicitWaitAction implements SmartAction {

    private final By locator;
    private final Duration timeout;
    private WebElement element;

    @Override
    public void execute(WebDriver driver) {
        WebDriverWait wait = new WebDriverWait(driver, timeout);
        // This waits for presence only, not visibility or enabled state. If nothing appears within
        // the timeout, until throws a TimeoutException and the field keeps its previous value.
        this.element = wait.until(ExpectedConditions.presenceOfElementLocated(locator));
    }

    public ExplicitWaitAction(By locator,Duration timeout){this.locator = locator;this.timeout=timeout;}

    @Override
    public WebElement getElement() {
        return element;
    }
}
