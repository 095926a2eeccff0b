package com.draralio.smart.v2.ios.swipe.reliableswipe.core;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeRequest;
import com.draralio.smart.v2.ios.swipe.reliableswipe.config.SwipeConfig;
import com.draralio.smart.v2.ios.swipe.reliableswipe.gesture.GestureBuilder;
import com.draralio.smart.v2.ios.swipe.reliableswipe.report.StrategyMemo;
import com.draralio.smart.v2.ios.swipe.reliableswipe.report.SwipeDiagnosis;
import com.draralio.smart.v2.ios.swipe.reliableswipe.report.SwipeReporter;

import io.appium.java_client.ios.IOSDriver;

import java.time.Duration;

import org.apache.logging.log4j.Logger;

/**
 * Shared per-swipe state: driver, request, config, collaborators, and the diagnosis.
 * Passed to strategies; a flat state carrier.
 */
public final class SwipeContext {

    public final IOSDriver driver;
    public final SwipeRequest request;
    public final SwipeConfig cfg;
    public final GestureBuilder gestureBuilder;
    public final SwipeReporter reporter;
    public final StrategyMemo memo;
    public final Logger logger;

    /**
     * Diagnosis collected during the swipe.
     */
    public final SwipeDiagnosis diagnosis = new SwipeDiagnosis();

    /**
     * Arguments are not checked. A new context also starts a new, empty diagnosis.
     */
    public SwipeContext(IOSDriver driver, SwipeRequest request, SwipeConfig cfg,
                        GestureBuilder gestureBuilder, SwipeReporter reporter, StrategyMemo memo, Logger logger) {
        this.driver = driver;
        this.request = request;
        this.cfg = cfg;
        this.gestureBuilder = gestureBuilder;
        this.reporter = reporter;
        this.memo = memo;
        this.logger = logger;
    }

    /**
     * Sleeps for {@code d}; a zero duration returns at once, an interrupt restores the flag.
     */
    public void sleep(Duration d) {
        // Zero skips Thread.sleep. A null d throws NullPointerException here.
        if (d.isZero()) return;
        try {
            // toMillis truncates, so 1.9 ms sleeps 1 ms. A negative duration makes Thread.sleep
            // throw IllegalArgumentException.
            Thread.sleep(d.toMillis());
        } catch (InterruptedException ie) {
            // The interrupt is not rethrown. The wait just ends early and the caller continues,
            // while the restored flag lets later blocking calls see it.
            Thread.currentThread().interrupt();
        }
    }
}
