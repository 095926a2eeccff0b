/*
 * Detects screen change by capturing a string from SwipeOps.sourceHash before a swipe and
 * comparing it with a fresh capture afterwards.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe;

import io.appium.java_client.android.AndroidDriver;

public final class ScreenMovement {
    private ScreenMovement() {
    }

    public static Snapshot capture(AndroidDriver driver) {
        return new Snapshot(SwipeOps.sourceHash(driver));
    }

    public static boolean moved(AndroidDriver driver, Snapshot before, int thresholdPx) {
        Snapshot after = capture(driver);
        // A null captured value reports no movement; otherwise any difference between the two
        // strings counts as movement.
        return before.sourceHash != null && !before.sourceHash.equals(after.sourceHash);
    }

    public static final class Snapshot {
        final String sourceHash;

        Snapshot(String sourceHash) {
            this.sourceHash = sourceHash;
        }
    }
}
