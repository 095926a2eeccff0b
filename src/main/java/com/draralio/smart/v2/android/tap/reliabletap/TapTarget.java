/*
 * Forwards resolve, current and describe to the resolver it wraps, adding no logic of its own.
 */
package com.draralio.smart.v2.android.tap.reliabletap;

import org.openqa.selenium.WebElement;

public final class TapTarget {

    private final ElementResolver resolver;

    public TapTarget(ElementResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Failures propagate to the caller, which starts find recovery.
     */
    public WebElement resolve() throws Exception {
        return resolver.resolve();
    }

    public WebElement current() {
        return resolver.current();
    }

    public String describe() {
        return resolver.describe();
    }
}
