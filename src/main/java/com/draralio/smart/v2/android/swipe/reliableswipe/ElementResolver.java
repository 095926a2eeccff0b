package com.draralio.smart.v2.android.swipe.reliableswipe;

import org.openqa.selenium.WebElement;

/**
 * Resolves the swipe target to a WebElement. {@link #resolve()} waits for the
 * element, while {@link #locateNow()} tries a single fast lookup, suited to
 * checking between swipes.
 */
public interface ElementResolver {

    /** Resolve the element, waiting up to the timeout. Throws if it never appears. */
    WebElement resolve() throws Exception;

    /** The element found by the most recent {@link #resolve()}, or null. */
    WebElement current();

    /**
     * Try once to locate the element right now, without a full wait. Returns null if not found.
     */
    WebElement locateNow();

    /** Short human-readable description for reporting. */
    String describe();
}
