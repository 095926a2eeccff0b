package com.draralio.smart.v2.ios.swipe.reliableswipe;

/** Swipe modes. */
public enum Mode {
	/** Swipe relative to an element. */
	TO_ELEMENT,
	/** Swipe without an element. */
	FIXED
}
