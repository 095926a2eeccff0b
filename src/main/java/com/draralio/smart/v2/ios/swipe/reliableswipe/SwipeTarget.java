package com.draralio.smart.v2.ios.swipe.reliableswipe;

import org.openqa.selenium.WebElement;

/**
 * Target abstraction: every lookup of the target element is delegated to its
 * {@link ElementResolver}.
 */
public final class SwipeTarget {

    private final ElementResolver resolver;

    public SwipeTarget(ElementResolver resolver) {
        // Every lookup delegates to the resolver; this class holds no element of its own.
        this.resolver = resolver;
    }

    /** Resolve the live element via the resolver. */
    public WebElement resolve() throws Exception {
        return resolver.resolve();
    }

    /** The current tracked element. */
    public WebElement current() {
        return resolver.current();
    }

    /** Fresh re-locate via the resolver. */
    public WebElement locateNow() {
        // The engine calls this for every visibility check and before scrollToElement and top
        // anchoring.
        return resolver.locateNow();
    }

    public String describe() {
        return resolver.describe();
    }
}
