package com.draralio.smart.v2.android.enter.reliableenter;

import com.draralio.smart.v2.android.tap.reliabletap.ElementResolver;

import org.openqa.selenium.WebElement;

/**
 * Target field of the Enter action, backed by a live
 * {@link ElementResolver}.
 */
public final class EnterTarget {

    /**
     * Every call delegates, so resolve and current reflect the resolver's state at call time, not
     * a cached element.
     */
    private final ElementResolver resolver;

    public EnterTarget(ElementResolver resolver) {
        this.resolver = resolver;
    }

    /** Resolves the element through the resolver. */
    public WebElement resolve() throws Exception {
        return resolver.resolve();
    }

    /** The resolver's current element. */
    public WebElement current() {
        return resolver.current();
    }

    /** Human-readable strategy summary for log lines / error messages. */
    public String describe() {
        return resolver.describe();
    }
}
