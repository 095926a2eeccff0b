/*
 * Lists the four swipe directions as plain constants with no behavior.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe;

/** Swipe directions. */
public enum Direction {
	UP, DOWN, LEFT, RIGHT
}
