package com.draralio.smart.v2.android.enter.reliableenter.core;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.EnterTarget;
import com.draralio.smart.v2.android.enter.reliableenter.config.EnterRecoveryConfig;
import com.draralio.smart.v2.android.enter.reliableenter.report.DiagnosisBundle;
import com.draralio.smart.v2.android.enter.reliableenter.report.Reporter;
import com.draralio.smart.v2.android.enter.reliableenter.verify.EnterVerification;

import io.appium.java_client.android.AndroidDriver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Shared state for one ReliableEnter(Android) diagnosis: the attempted-path trace, the last
 * exception, the typed-value tracking ({@code typedValue}/{@code existingText}/
 * {@code finalText}) and the secure-field flag used by post-type verification.
 */
public final class EnterDiagnosisContext {

    public final AndroidDriver driver;
    public final EnterTarget target;
    public final EnterRecoveryConfig cfg;
    public final Reporter reporter;
    public final Logger logger;

    public final DiagnosisBundle bundle = new DiagnosisBundle();

    /** Last failure recorded by a probe. */
    public Exception lastException;

    /**
     * Filled in order by mark(); pathSummary joins the entries with "\n -> ". An empty path gives
     * "".
     */
    public final List<String> path = new ArrayList<>();

    // Typed-value tracking for verification; the read-back fields keep the last verify for the bundle.
    public String typedValue;
    public String existingText;
    public String finalText;

    /** Whether the surface behaves like a secure (password-style) input. */
    public boolean secureField;
    private boolean secureProbed;

    /** Mask the raw typed value from diagnostics / the bundle. */
    public boolean maskTestData;

    /** Set once a recovery has found the element and typed the value itself. */
    public boolean typeCompleted;

    public EnterDiagnosisContext(AndroidDriver driver, EnterTarget target, EnterRecoveryConfig cfg,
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
        return String.join("\n -> ", path);
    }

    /** Record the latest probe failure and mirror it onto the diagnosis bundle. */
    public void record(Exception e) {
        lastException = e;
        // A null message yields text such as "IllegalStateException: null".
        bundle.lastException = e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    /** Mask a value for any diagnostic when the field is secure or test data masking is on. */
    public String displayValue(String value) {
        // Either flag masks the value, so setting secureField later does not unmask text that was
        // already masked.
        return (!secureField && !maskTestData) ? value : "[masked]";
    }

    /** Interruptible sleep; restores the interrupt flag. */
    public void sleep(Duration d) {
        try {
            // Once interrupted, the flag stays set, so each later sleep on this thread returns at
            // once.
            Thread.sleep(d.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Minimal find probe: resolve the target, recording any failure. */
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
     * Probe whether the current target is a secure (password-style) input. Probes only once,
     * caching the result in {@link #secureField} so later diagnostics mask the value.
     * Returns the detected value.
     */
    private boolean secureFromAttributes() {
        if (secureProbed) {
            return secureField;
        }
        // Set before the enabled check and the probe, so a disabled or failing probe is never
        // repeated. After a failure secureField keeps its prior value.
        secureProbed = true;
        if (!cfg.secureFieldDetectionEnabled) {
            return false;
        }
        try {
            secureField = AndroidOps.isSecureField(target.current());
        } catch (Exception e) {
            record(e);
            return false;
        }
        bundle.secureField = secureField;
        // Values read back before the field was known to be secure were stored unmasked, so they
        // are masked here.
        bundle.existingText = displayValue(bundle.existingText); // read back before the probe: mask them now
        bundle.finalText = displayValue(finalText);
        mark("secureProbe(" + secureField + ")");
        return secureField;
    }

    /**
     * Capture the element's {@code elementType} and whether it looks editable
     * ({@link AndroidOps#isEditableType}) onto the bundle, silently (no log line).
     */
    public void captureElementType() {
        try {
            String elementType = AndroidOps.getElementType(target.current());
            bundle.elementType = elementType;
            bundle.editable = AndroidOps.isEditableType(elementType);
        } catch (Exception e) {
            record(e);
        }
    }

    /** Clear the element and snapshot its existing text for the post-type change check. */
    public void clearBeforeRetype() {
        try {
            // A failed clear or read leaves existingText at its previous value. The step is still
            // marked.
            AndroidOps.clearText(target.current());
            existingText = AndroidOps.getValue(target.current());
        } catch (Exception e) {
            record(e);
        }
        mark("clearBeforeRetype");
    }

    /** Clear, type the pending value, then verify. */
    public boolean tryType() {
        // Clear failures are swallowed here, so typing goes ahead regardless.
        clearBeforeRetype();
        try {
            AndroidOps.sendKeysPlain(target.current(), typedValue);
        } catch (Exception e) {
            record(e);
            return false;
        }
        return verifyAfterType();
    }

    /**
     * Identify a secure (password-style) field from a read-back value: if the read-back is
     * masked and the typed value was not itself masked, the field is secure.
     */
    public void detectMaskedValue(String value) {
        // Only moves secureField from false to true, never back.
        if (secureField || !cfg.secureFieldDetectionEnabled) {
            return; // already known, or secure-field handling disabled
        }
        // If the typed value itself looks masked, a masked read-back proves nothing.
        if (AndroidOps.isMaskedValue(value) && !AndroidOps.isMaskedValue(typedValue)) {
            secureField = true;
            bundle.secureField = true;
            logger.info("ReliableEnter(Android): secure field identified from a masked read-back value");
        }
    }

    /**
     * Post-type verification. Reads the current value, skips verification for a secure field,
     * runs the immediate strict check, and on a mismatch either accepts a secure field
     * best-effort or falls back to polling for a match. Logs how long the read-back and the
     * verification each took.
     */
    public boolean verifyAfterType() {
        long t = System.currentTimeMillis();
        // This settle time is included in the read-back time that is logged.
        sleep(cfg.waits.verifySettle); // let field masking / formatting settle before reading back
        // Exceptions from this read are not caught here and reach the caller.
        finalText = AndroidOps.getValue(target.current());
        // Must run before displayValue so a read-back found masked is stored masked.
        detectMaskedValue(finalText); // learn a masked/secure field from the read-back
        bundle.finalText = displayValue(finalText);
        long ms = System.currentTimeMillis() - t;
        logger.info("ReliableEnter(Android): [stage] post-entry read-back took {} ms", ms);
        mark("postSnapshot " + ms + "ms");

        if (secureField) {
            bundle.verifyOutcome = "secure-field-skipped";
            mark("validate skipped(secure)");
            return true;
        }

        t = System.currentTimeMillis();
        boolean immediateMatch = EnterVerification.strictMatch(existingText, typedValue, finalText);
        // The attribute probe runs only on a mismatch, so a matching read-back costs no extra
        // driver call.
        if (!immediateMatch && secureFromAttributes()) {
            // The read-back of a secure field is unreliable; accept best-effort.
            bundle.verifyOutcome = "secure-field-skipped";
            mark("validate skipped(secure) " + (System.currentTimeMillis() - t) + "ms");
            return true;
        }
        // Polling runs only when the immediate check fails.
        boolean matched = immediateMatch || EnterVerification.pollForMatch(this);
        ms = System.currentTimeMillis() - t;
        logger.info("ReliableEnter(Android): [stage] validate() took {} ms (immediate={}, matched={})",
                ms, immediateMatch, matched);
        mark("validate " + ms + "ms(" + (matched ? "matched" : "mismatch") + ")");
        bundle.verifyOutcome = matched ? "matched" : "mismatch";
        return matched;
    }
}
