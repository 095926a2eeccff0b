package com.draralio.smart.v2.android.tap.reliabletap.core;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.tap.reliabletap.TapTarget;
import com.draralio.smart.v2.android.tap.reliabletap.config.RecoveryConfig;
import com.draralio.smart.v2.android.tap.reliabletap.report.DiagnosisBundle;
import com.draralio.smart.v2.android.tap.reliabletap.report.Reporter;

import io.appium.java_client.android.AndroidDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebElement;

/** Shared context: everything a rung reads/writes. */
public final class DiagnosisContext {
    public final AndroidDriver driver;
    public final TapTarget target;
    public final RecoveryConfig cfg;
    public final Reporter reporter;
    public final Logger logger;
    public final DiagnosisBundle bundle = new DiagnosisBundle();

    public Exception lastException;

    /** Ladder steps actually attempted, in order, for the failure report. */
    public final List<String> path = new ArrayList<>();

    public void mark(String step) {
        path.add(step);
    }

    /** The attempted steps rendered one per line for the log/report. */
    public String pathSummary() {
        // For example, ["a","b"] renders as "  -> a\n  -> b".
        return path.isEmpty() ? "  -> (no steps recorded)" : "  -> " + String.join("\n  -> ", path);
    }

    /** Set when a recovery step has already completed the tap. */
    public boolean tapCompleted;

    /** The rect the most recent tryTap tapped (AndroidOps.describeRect), for the failure report. */
    public String tappedRect;

    /** The element's attributes at the most recent tryTap tap (AndroidOps.describeAttributes), for the failure report. */
    public String tappedAttributes;

    public DiagnosisContext(AndroidDriver driver, TapTarget target, RecoveryConfig cfg, Reporter reporter, Logger logger) {
        this.driver = driver;
        this.target = target;
        this.cfg = cfg;
        this.reporter = reporter;
        this.logger = logger;
    }

    /**
     * Each failure overwrites the previous one, so only the latest exception survives in both
     * fields.
     */
    public void record(Exception e) {
        this.lastException = e;
        this.bundle.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    public boolean tryFind() {
        // Returns false instead of throwing; the cause is kept via record.
        try { target.resolve(); return true; }
        catch (Exception e) { record(e); return false; }
    }

    public boolean tryTap() {
        try {
            // Rect and attributes are captured before the tap, so the report shows them even if
            // the tap throws. If describing throws, no tap happens.
            this.tappedRect = AndroidOps.describeRect(target.current());
            this.tappedAttributes = AndroidOps.describeAttributes(target.current());
            logger.info("ReliableTap(Android): re-tap element rect -> {}, attributes -> {}", tappedRect, tappedAttributes);
            AndroidOps.tapElement(target.current()); return true;
        }
        catch (Exception e) { record(e); return false; }
    }

    public WebElement element() { return target.current(); }

    public void sleep(Duration d) {
        // A zero duration returns immediately.
        if (d.isZero()) return;
        try { Thread.sleep(d.toMillis()); }
        catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
    }
}
