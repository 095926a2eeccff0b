package com.draralio.smart.v2.ios.tap.reliabletap;

import org.openqa.selenium.WebElement;

/**
 * How the engine obtains (and re-obtains) the element to tap. The tap action depends on
 * this interface and never cares how the element was found.
 */
public interface ElementResolver {

    /**
     * Resolves the element. Throws if the element cannot currently be found (the engine treats that as
     * "find failed → find recovery").
     */
    WebElement resolve() throws Exception;

    /** The current element handle, whatever its validity. Used for read-only inspection. */
    WebElement current();

    /** A human-readable description of what defines this element. Used in logs. */
    String describe();
}
