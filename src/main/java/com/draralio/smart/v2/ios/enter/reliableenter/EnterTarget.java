package com.draralio.smart.v2.ios.enter.reliableenter;

import com.draralio.smart.v2.ios.tap.reliabletap.ElementResolver;

import org.openqa.selenium.WebElement;

/**
 * Enter-branch wrapper around an {@link ElementResolver}: resolution is deferred until
 * {@code resolve} is called.
 */
public final class EnterTarget {

    private final ElementResolver resolver;

    /**
     * The resolver is stored as given with no null check.
     */
    public EnterTarget(ElementResolver resolver) {
        this.resolver = resolver;
    }

    /** Re-resolve the element fresh from its locator (the find). */
    public WebElement resolve() throws Exception {
        // Each call runs the locator again through the resolver; resolution failures are thrown to
        // the caller.
        return resolver.resolve();
    }

    /** The last resolved element. */
    public WebElement current() {
        // Does not resolve; returns whatever the resolver last held.
        return resolver.current();
    }

    /** A label describing the target, for reports. */
    public String describe() {
        return resolver.describe();
    }
}
