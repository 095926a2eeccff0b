/*
 * One way of performing a swipe, identified by id and grouped by scope.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.core;

public interface SwipeStrategy {
    String id();

    Scope scope();

    void perform(SwipeContext ctx);
}
