/*
 * Snapshot of the first visible cell: its name and y coordinate when one was found, or, when none
 * was, a page-source hash as a fallback signature.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.verify;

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
        // Prints e.g. "cell@120" when present, else "none/" followed by the hash.
        return present ? name + "@" + y : "none/" + sourceHash;
    }
}
