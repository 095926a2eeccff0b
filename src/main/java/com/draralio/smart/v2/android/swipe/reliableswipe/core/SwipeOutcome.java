package com.draralio.smart.v2.android.swipe.reliableswipe.core;

/**
 * BoundedRetry retries only FAILED. MOVED and BOUNDARY end the retry loop.
 */
public enum SwipeOutcome {
    /** The gesture dispatched and the screen visibly changed. */
    MOVED,
    /** The gesture dispatched but the screen did not change — the scroll boundary. */
    BOUNDARY,
    /** No gesture could be made to dispatch with this strategy. */
    FAILED
}
