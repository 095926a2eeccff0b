/*
 * Finds all elements for its locator and picks one to expose: a sole match as it is, otherwise the
 * first enabled match, otherwise null.
 */
package com.draralio.smart.actions.driver;

import com.draralio.smart.actions.SmartAction;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public final class FindEnabledElementAction implements SmartAction {

    private final By locator;
    private WebElement element;

    @Override
    public void execute(WebDriver driver) {
        // Cleared first so that a run with no matches does not leave the previous result visible.
        element = null;
        List<WebElement> elements = driver.findElements(locator);
        // A single match is taken without an enabled check. With three matches where only the
        // second is enabled, the stream picks the second.
        if (elements.size() == 1) {
            element = elements.getFirst();
        } else if (!elements.isEmpty()) {
            element = elements.stream()
                    .filter(WebElement::isEnabled)
                    .findFirst()
                    .orElse(null);
        }
    }

    @Override
    public WebElement getElement() {
        return element;
    }

    public FindEnabledElementAction(By locator){this.locator=locator;}
}
