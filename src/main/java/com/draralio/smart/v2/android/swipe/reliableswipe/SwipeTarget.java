/*
 * Thin wrapper that forwards every call to an ElementResolver; only resolve declares a checked
 * exception, while current and locateNow do not.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe;

import org.openqa.selenium.WebElement;

public final class SwipeTarget {

    private final ElementResolver resolver;

    public SwipeTarget(ElementResolver resolver) {
        this.resolver = resolver;
    }

    public WebElement resolve() throws Exception {
        return resolver.resolve();
    }

    public WebElement current() {
        return resolver.current();
    }

    public WebElement locateNow() {
        return resolver.locateNow();
    }

    public String describe() {
        return resolver.describe();
    }
}
