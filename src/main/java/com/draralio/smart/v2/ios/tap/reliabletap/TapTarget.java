package com.draralio.smart.v2.ios.tap.reliabletap;

import org.openqa.selenium.WebElement;

/**
 * The engine's tap target — a thin view over an {@link ElementResolver} that delegates
 * resolving, the current element handle and the description to it.
 */
public final class TapTarget {
    /**
     * Nothing is cached here: every call goes to the resolver, so current() reflects whatever the
     * resolver holds at that moment.
     */
    private final ElementResolver resolver;

    public TapTarget(ElementResolver resolver) {
        this.resolver = resolver;
    }

    /** Resolves the element. Throws if it cannot be found. */
    public WebElement resolve() throws Exception {
        return resolver.resolve();
    }

    /** The current element handle, whatever its validity. */
    public WebElement current() {
        return resolver.current();
    }

    /** Delegates to the {@link ElementResolver#describe()} description. */
    public String describe() {
        return resolver.describe();
    }
}
