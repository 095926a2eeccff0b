package com.draralio.smart.v2.android.swipe.reliableswipe.verify;

/** Pre-gesture reference: an optional named element with its y position, plus the page source signature. */
public final class Anchor {

    public final String name;
    public final int y;
    public final boolean present;
    public final String sourceHash;

    public Anchor(String name, int y, boolean present, String sourceHash) {
        this.name = name;
        this.y = y;
        this.present = present;
        this.sourceHash = sourceHash;
    }

    @Override
    public String toString() {
        // Example: a present anchor gives "row@420"; an absent one gives "none/" plus the hash, or
        // "none/null" when the hash is null.
        return present ? name + "@" + y : "none/" + sourceHash;
    }
}
