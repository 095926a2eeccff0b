/*
 * Carries the shared state of one swipe run, passed to each strategy's perform and used by
 * BoundedRetry for its waits. All references are fixed at construction, except the diagnosis,
 * which is created fresh for each context.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.core;

import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeRequest;
import com.draralio.smart.v2.android.swipe.reliableswipe.config.SwipeConfig;
import com.draralio.smart.v2.android.swipe.reliableswipe.gesture.GestureBuilder;
import com.draralio.smart.v2.android.swipe.reliableswipe.report.StrategyMemo;
import com.draralio.smart.v2.android.swipe.reliableswipe.report.SwipeDiagnosis;
import com.draralio.smart.v2.android.swipe.reliableswipe.report.SwipeReporter;

import io.appium.java_client.android.AndroidDriver;

import java.time.Duration;

import org.apache.logging.log4j.Logger;

public final class SwipeContext {

    public final AndroidDriver driver;

    public final SwipeRequest request;

    public final SwipeConfig cfg;

    public final GestureBuilder gestureBuilder;

    public final SwipeReporter reporter;

    public final StrategyMemo memo;

    public final Logger logger;

    /**
     * Created per context, so diagnostics from one run do not carry into another.
     */
    public final SwipeDiagnosis diagnosis = new SwipeDiagnosis();

    public SwipeContext(AndroidDriver driver, SwipeRequest request, SwipeConfig cfg,
                        GestureBuilder gestureBuilder, SwipeReporter reporter,
                        StrategyMemo memo, Logger logger) {
        this.driver = driver;
        this.request = request;
        this.cfg = cfg;
        this.gestureBuilder = gestureBuilder;
        this.reporter = reporter;
        this.memo = memo;
        this.logger = logger;
    }

    public void sleep(Duration d) {
        // Zero durations return at once without calling Thread.sleep, which is the case for
        // Retry.once with Duration.ZERO.
        if (d.isZero()) return;
        try {
            Thread.sleep(d.toMillis());
        } catch (InterruptedException ie) {
            // Restores the interrupt flag instead of throwing, so the wait just ends early and
            // callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
