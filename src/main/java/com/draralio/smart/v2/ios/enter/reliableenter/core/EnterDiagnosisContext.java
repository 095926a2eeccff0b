package com.draralio.smart.v2.ios.enter.reliableenter.core;

import com.draralio.smart.v2.ios.enter.reliableenter.EnterOps;
import com.draralio.smart.v2.ios.enter.reliableenter.EnterTarget;
import com.draralio.smart.v2.ios.enter.reliableenter.config.EnterRecoveryConfig;
import com.draralio.smart.v2.ios.enter.reliableenter.report.DiagnosisBundle;
import com.draralio.smart.v2.ios.enter.reliableenter.report.Reporter;
import com.draralio.smart.v2.ios.enter.reliableenter.verify.EnterVerification;

import io.appium.java_client.ios.IOSDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Per-entry state shared by all rungs of a ladder; rungs read and write its public fields
 * directly.
 */
public final class EnterDiagnosisContext {
    public final IOSDriver driver;
    public final EnterTarget target;
    public final EnterRecoveryConfig cfg;
    public final Reporter reporter;
    public final Logger logger;
    public final DiagnosisBundle bundle = new DiagnosisBundle();
    /** Most recent caught exception, for rung gating and summary text. */
    public Exception lastException;
    /** Ordered ladder trace appended by rungs as they run. */
    public final List<String> path = new ArrayList<>();
    public String existingText; // read back after clearing, before retyping
    public String typedValue;
    public String finalText;

    public boolean secureField;        // set by the attribute probe or a masked read-back
    private boolean secureProbed;      // attribute probe done at most once
    public boolean maskTestData; // config override: always mask test data in displayed values
    public boolean typeCompleted;

    public EnterDiagnosisContext(IOSDriver driver, EnterTarget target, EnterRecoveryConfig cfg,
                                 Reporter reporter, Logger logger) {
        this.driver = driver;
        this.target = target;
        this.cfg = cfg;
        this.reporter = reporter;
        this.logger = logger;
    }

    public void mark(String segment) {
        path.add(segment);
    }

    public String pathSummary() {
        // Example: ["a", "b"] gives "a\n -> b"; an empty path gives an empty string.
        return String.join("\n -> ", path);
    }

    /** Record the most recent caught exception for rung gating. */
    public void record(Exception e) {
        this.lastException = e;
        // When getMessage returns null, the text reads "Name: null".
        bundle.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /** Mask a test-data value when the field is secure or maskTestData is set. */
    public String displayValue(String value) {
        return (secureField || maskTestData) ? "[masked]" : value;
    }

    public void sleep(Duration d) {
        try {
            Thread.sleep(d.toMillis());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Re-run the field's locator once on a fresh page snapshot.
     * @return true when a fresh locator query returned the element
     */
    public boolean tryFind() {
        try {
            target.resolve();
            return true;
        } catch (Exception e) {
            record(e);
            return false;
        }
    }

    /**
     * Probes the element's attributes once to tell whether it is a secure field and caches the result.
     */
    private boolean secureFromAttributes() {
        // Cached: later calls return the stored flag even if the first probe failed or was
        // disabled.
        if (secureProbed) return secureField;
        secureProbed = true;
        // Marked as probed before the config check, so a disabled probe is never retried.
        if (!cfg.secureFieldDetectionEnabled) return false;
        try {
            secureField = EnterOps.isSecureField(target.current());
        } catch (Exception e) {
            record(e);
            return false; // probe failed -> treat as not secure
        }
        bundle.secureField = secureField;
        bundle.existingText = displayValue(bundle.existingText); // read back before the probe: mask them now
        bundle.finalText = displayValue(finalText);
        mark("secureProbe(" + secureField + ")");
        return secureField;
    }

    /** Capture the field's element type into the bundle for diagnosis. */
    public void captureElementType() {
        try {
            String type = EnterOps.getElementType(target.current());
            bundle.elementType = type;
            bundle.editable = EnterOps.isEditableType(type);
        } catch (Exception e) {
            record(e);
        }
    }

    public void clearBeforeRetype() {
        try {
            EnterOps.clearText(target.current());
            // Captures whatever survived the clear; strict verification compares against it.
            existingText = EnterOps.getValue(target.current());
        } catch (Exception e) {
            record(e);
        }
        // Marked even when clearing threw, so the trace shows every clear attempt.
        mark("clearBeforeRetype");
    }

    /**
     * Returns false only when sending keys throws; otherwise returns the verification result.
     */
    public boolean tryType() {
        clearBeforeRetype(); // always clear first (and capture remaining text)
        try {
            EnterOps.sendKeysPlain(target.current(), typedValue);
        } catch (Exception e) {
            record(e);
            return false;
        }
        return verifyAfterType();
    }

    /** Flag secure from the read-back ONLY when it shows masking our plain value could never produce. */
    public void detectMaskedValue(String value) {
        if (secureField || !cfg.secureFieldDetectionEnabled) return;
        // A typed value that already looks masked could read back the same, so it proves nothing
        // about the field.
        if (EnterOps.isMaskedValue(value) && !EnterOps.isMaskedValue(typedValue)) {
            secureField = true;
            bundle.secureField = true;
            logger.info("ReliableEnter: secure field identified from a masked read-back value");
        }
    }

    /** Reads back the entered value and verifies it; secure fields skip verification and count as passed. */
    public boolean verifyAfterType() {
        long start = System.currentTimeMillis();
        sleep(cfg.waits.verifySettle); // let the UI settle
        // Unlike the other reads here, this one is not caught; an exception propagates to the
        // calling rung.
        finalText = EnterOps.getValue(target.current());
        // Detection runs before displayValue, so the bundle's final text is masked as soon as
        // masking is found.
        detectMaskedValue(finalText);
        bundle.finalText = displayValue(finalText);
        // Includes the settle sleep, so snapMs is at least verifySettle.
        long snapMs = System.currentTimeMillis() - start;
        logger.info("ReliableEnter: [stage] post-entry read-back took {} ms", snapMs);
        mark("postSnapshot " + snapMs + "ms");
        if (secureField) {
            bundle.verifyOutcome = "secure-field-skipped";
            mark("validate skipped(secure)");
            return true;
        }
        long validateStart = System.currentTimeMillis();
        boolean match = EnterVerification.strictMatch(existingText, typedValue, finalText);
        // The attribute probe runs only on a mismatch, so a matching field never pays for it.
        if (!match && secureFromAttributes()) {
            bundle.verifyOutcome = "secure-field-skipped";
            mark("validate skipped(secure) " + (System.currentTimeMillis() - validateStart) + "ms");
            return true;
        }
        boolean immediate = match; // true when the first read-back already matched
        if (!match) {
            // Polling runs only after both the strict match and the secure probe fail.
            match = EnterVerification.pollForMatch(this);
        }
        long validateMs = System.currentTimeMillis() - validateStart;
        logger.info("ReliableEnter: [stage] validate() took {} ms (immediate={}, matched={})",
                validateMs, immediate, match);
        mark("validate " + validateMs + "ms(" + (match ? "matched" : "mismatch") + ")");
        bundle.verifyOutcome = match ? "matched" : "mismatch";
        return match;
    }
}
