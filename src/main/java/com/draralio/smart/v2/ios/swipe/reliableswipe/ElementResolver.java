package com.draralio.smart.v2.ios.swipe.reliableswipe;

import org.openqa.selenium.WebElement;

/**
 * Yields the target {@link WebElement}: a resolve, the last resolved element, and a single raw lookup.
 */
public interface ElementResolver {

	/** (Re)locate the element. */
	WebElement resolve() throws Exception;

	/** The last resolved element, without a fresh lookup. */
	WebElement current();

	/** Single raw lookup. */
	WebElement locateNow();

	/** Best-effort human-readable name for result messages. */
	String describe();
}
