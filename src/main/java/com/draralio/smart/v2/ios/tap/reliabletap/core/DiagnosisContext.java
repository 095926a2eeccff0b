package com.draralio.smart.v2.ios.tap.reliabletap.core;

import com.draralio.smart.v2.ios.tap.reliabletap.AppiumOps;
import com.draralio.smart.v2.ios.tap.reliabletap.TapTarget;
import com.draralio.smart.v2.ios.tap.reliabletap.config.RecoveryConfig;
import com.draralio.smart.v2.ios.tap.reliabletap.report.DiagnosisBundle;
import com.draralio.smart.v2.ios.tap.reliabletap.report.Reporter;

import io.appium.java_client.ios.IOSDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebElement;

/**
 * Mutable working context for one recovery run. Rungs read/write the known state here
 * instead of returning elements; the element itself is re-resolved from the tap target.
 */
public final class DiagnosisContext {

    public final IOSDriver driver;
    public final TapTarget target;
    public final RecoveryConfig cfg;
    public final Reporter reporter;
    public final Logger logger;

    /** Evidence captured this run. */
    public final DiagnosisBundle bundle = new DiagnosisBundle();

    /** Most recent failure captured by a tryFind/tryTap probe (for the failure header). */
    public Exception lastException;

    /**
     * Trace of the recovery steps actually executed in this attempt, in order.
     * Kept here, not in the bundle, as transient diagnostic state.
     */
    public final List<String> path = new ArrayList<String>();

    /** Record one executed rung segment for the failure path summary. */
    public void mark(String segment) {
        path.add(segment);
    }

    /** Bullet-formatted path summary for the debug log. "  -> a\n  -> b". */
    public String pathSummary() {
        if (path.isEmpty()) {
            return "  -> (no steps recorded)";
        }
        // ["a", "b"] gives "  -> a\n  -> b".
        return "  -> " + String.join("\n  -> ", path);
    }

    /** Set by a rung that has already found and tapped the element itself. */
    public boolean tapCompleted;

    /** Rect and attributes of the element most recently tapped. */
    public String tappedRect;
    public String tappedAttributes;

    public DiagnosisContext(IOSDriver driver, TapTarget target, RecoveryConfig cfg,
                            Reporter reporter, Logger logger) {
        this.driver = driver;
        this.target = target;
        this.cfg = cfg;
        this.reporter = reporter;
        this.logger = logger;
    }

    /**
     * Overwrites any earlier failure, so only the latest is kept. The bundle gets "SimpleName:
     * message".
     */
    public void record(Exception e) {
        this.lastException = e;
        this.bundle.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /**
     * A failed resolve is recorded and reported as false, never thrown.
     */
    public boolean tryFind() {
        try { target.resolve(); return true; }
        catch (Exception e) { record(e); return false; }
    }

    public boolean tryTap() {
        try {
            // Rect + attributes of the element that is live at the moment of the tap.
            tappedRect = AppiumOps.describeRect(target.current());
            tappedAttributes = AppiumOps.describeAttributes(target.current());
            logger.info("ReliableTap: re-tap element rect -> {}, attributes -> {}",
                    tappedRect,
                    tappedAttributes);
            AppiumOps.tapElement(target.current());
            return true;
        } catch (Exception e) { record(e); return false; }
    }

    public WebElement element() {
        return target.current();
    }

    public void sleep(Duration d) {
        // Zero is skipped. On interrupt the flag is restored, so any later sleep in this run
        // returns immediately.
        if (d.isZero()) return;
        try { Thread.sleep(d.toMillis()); }
        catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
    }
}
