package com.draralio.smart.v2.android.swipe.reliableswipe.verify;

/** Treats a list as ended once N consecutive swipes move nothing. */
public final class BoundaryDetector {

    private final int limit;
    private int consecutiveNoMoves;

    /**
     * A limit of zero or less makes reachedBoundary true before any swipe.
     */
    public BoundaryDetector(int limit) {
        this.limit = limit;
    }

    public void recordMove() {
        consecutiveNoMoves = 0;
    }

    public void recordNoMove() {
        consecutiveNoMoves++;
    }

    /**
     * With limit 3, three no-moves in a row return true; any move in between resets the count.
     */
    public boolean reachedBoundary() {
        return consecutiveNoMoves >= limit;
    }
}
