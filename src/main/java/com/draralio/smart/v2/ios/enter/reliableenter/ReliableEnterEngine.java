/*
 * Runs one text entry on iOS against an EnterTarget: resolve the element, type the data, verify
 * it, and climb a recovery ladder when a step fails. enter calls findElement, which tries a direct
 * resolve and falls back to the find ladder. If a find rung already typed the value
 * (typeCompleted), enter returns success at once; otherwise enterAndValidate snapshots the field,
 * sends keys and verifies, handing any mismatch or exception to runRecovery. All per-call state
 * lives in a fresh EnterDiagnosisContext, while both ladders are built once per engine and reused
 * by every enter call.
 */
package com.draralio.smart.v2.ios.enter.reliableenter;

import com.draralio.smart.v2.ios.enter.reliableenter.config.EnterRecoveryConfig;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Ladder;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.find.FindDiagnosisLadder;
import com.draralio.smart.v2.ios.enter.reliableenter.recovery.RecoveryLadder;
import com.draralio.smart.v2.ios.enter.reliableenter.report.Reporter;

import io.appium.java_client.ios.IOSDriver;

import org.apache.logging.log4j.Logger;

public final class ReliableEnterEngine {
  private final IOSDriver driver;
  private final EnterTarget target;
  private final EnterRecoveryConfig cfg;
  private final Reporter reporter;
  private final Logger logger;
  /**
   * Both ladders are built when the engine is constructed; each climb gets the current call's
   * context.
   */
  private final Ladder findLadder = FindDiagnosisLadder.build();
  private final Ladder recoveryLadder = RecoveryLadder.build();

  public ReliableEnterEngine(IOSDriver driver, EnterTarget target, EnterRecoveryConfig cfg, Logger logger) {
    this.driver = driver; this.target = target; this.cfg = cfg; this.logger = logger;
    // cfg is dereferenced here, so a null config fails in the constructor.
    this.reporter = new Reporter(logger, cfg.reportEvents);
  }

  public EnterExecutionResult enter(String testData, boolean maskTestData) {
    long overallStart = System.currentTimeMillis();
    logger.info("ReliableEnter: starting for " + target.describe());
    // A new context per call keeps the typed value, snapshots and path marks of an earlier call
    // from leaking into this one.
    EnterDiagnosisContext ctx = new EnterDiagnosisContext(driver, target, cfg, reporter, logger);
    ctx.typedValue = testData;
    ctx.maskTestData = maskTestData;

    long t = System.currentTimeMillis();
    boolean found = findElement(ctx);
    logger.info("ReliableEnter: [stage] find took {} ms (resolved={})", System.currentTimeMillis() - t, found);
    // A failure carries the diagnostic bundle text as its second argument and is not decorated
    // with the path.
    if (!found) return EnterExecutionResult.failed("Element not found: " + target.describe(), ctx.bundle.toString());

    // A find rung such as the WebView context switch sets typeCompleted after typing, so typing
    // again natively would enter the data a second time; this success message has no precheck or
    // postcheck lines.
    if (ctx.typeCompleted) {
      logger.info("ReliableEnter: entry completed during find recovery, skipping the native happy-path entry");
      ctx.mark("enter:webView");
      return decorate(EnterExecutionResult.success("Entered data into element " + target.describe() + " (in WebView)"), ctx, overallStart);
    }

    t = System.currentTimeMillis();
    EnterExecutionResult result = enterAndValidate(ctx);
    logger.info("ReliableEnter: [stage] entry took {} ms (success={})", System.currentTimeMillis() - t, result.isSuccess());
    return decorate(result, ctx, overallStart);
  }

  /** attaches the rung trail and total elapsed time only to a successful result; a failure is returned unchanged. */
  private EnterExecutionResult decorate(EnterExecutionResult result, EnterDiagnosisContext ctx, long overallStart) {
    if (!result.isSuccess()) return result;
    long total = System.currentTimeMillis() - overallStart;
    // Example: overallStart 1000 and now 2532 give "...\npath:\n<marks>\ntotal 1532ms".
    String message = result.message() + "\npath:\n" + ctx.pathSummary() + "\ntotal " + total + "ms";
    return EnterExecutionResult.success(message);
  }

  private boolean findElement(EnterDiagnosisContext ctx) {
    logger.info("ReliableEnter: > findElement: attempting initial resolve of {}", target.describe());
    long t = System.currentTimeMillis();
    try {
      // Any exception from resolve, not only a missing element, routes into the find ladder.
      target.resolve();
      long ms = System.currentTimeMillis() - t;
      logger.info("ReliableEnter: < findElement: resolved on first attempt, no find recovery needed");
      ctx.mark("find:direct " + ms + "ms");
      return true;
    } catch (Exception e) {
      // The exception is recorded in the context's diagnostics before the ladder runs.
      ctx.record(e);
      logger.warn("ReliableEnter: could not resolve " + target.describe() + " - " + e.getMessage());
      logger.info("ReliableEnter: > entering FIND ladder (recovery) for {}", target.describe());
      long lt = System.currentTimeMillis();
      Outcome outcome = findLadder.climb(ctx);
      logger.info("ReliableEnter: < FIND ladder took {} ms (outcome={})", System.currentTimeMillis() - lt, outcome);
      ctx.mark("find:recovery=" + outcome);
      // Only RESOLVED counts as found; every other outcome makes enter return a failure.
      return outcome == Outcome.RESOLVED;
    }
  }

  private EnterExecutionResult enterAndValidate(EnterDiagnosisContext ctx) {
    try {
      long t = System.currentTimeMillis();
      ctx.existingText = EnterOps.getValue(target.current());
      // a value equal to the field's placeholder is treated as blank
      if (!ctx.existingText.isEmpty()) {
        String placeholder = EnterOps.getPlaceholder(target.current());
        if (placeholder != null && placeholder.equals(ctx.existingText)) ctx.existingText = "";
      }
      ctx.detectMaskedValue(ctx.existingText);
      ctx.bundle.existingText = ctx.displayValue(ctx.existingText);
      long ms = System.currentTimeMillis() - t;
      logger.info("ReliableEnter: [stage] pre-entry snapshot took {} ms -> \"{}\"", ms, ctx.displayValue(ctx.existingText));
      ctx.mark("preSnapshot " + ms + "ms");

      t = System.currentTimeMillis();
      EnterOps.sendKeysPlain(target.current(), ctx.typedValue);
      ms = System.currentTimeMillis() - t;
      logger.info("ReliableEnter: [stage] sendKeys took {} ms", ms);
      ctx.mark("sendKeys " + ms + "ms");

      t = System.currentTimeMillis();
      // The verify result alone decides between the happy path and the recovery ladder.
      boolean verified = ctx.verifyAfterType();
      ms = System.currentTimeMillis() - t;
      logger.info("ReliableEnter: [stage] post-entry snapshot + validate took {} ms (verified={})", ms, verified);

      if (verified) {
        ctx.mark("enter:happyPath");
        logger.info("ReliableEnter: < enterAndValidate: happy-path entry verified, no recovery needed");
        return EnterExecutionResult.success(entrySummary(ctx, ""));
      }
      logger.warn("ReliableEnter: happy-path entry did not verify (final=\"{}\")", ctx.displayValue(ctx.finalText));
      // This reason string leads failureSummary to its mismatch message.
      return runRecovery(ctx, "validate() mismatch");
    } catch (Exception e) {
      ctx.record(e);
      logger.warn("ReliableEnter: happy-path entry threw on " + target.describe() + " - " + e.getMessage());
      // An exception from the snapshot, typing or verify step lands here; the "entry threw: "
      // prefix is what failureSummary tests for to pick the exception message.
      return runRecovery(ctx, "entry threw: " + e.getMessage());
    }
  }

  private EnterExecutionResult runRecovery(EnterDiagnosisContext ctx, String reason) {
    logger.info("ReliableEnter: > entering RECOVERY ladder for {} (reason: {})", target.describe(), reason);
    long t = System.currentTimeMillis();
    Outcome outcome = recoveryLadder.climb(ctx);
    logger.info("ReliableEnter: < RECOVERY ladder took {} ms (outcome={})", System.currentTimeMillis() - t, outcome);
    ctx.mark("recovery=" + outcome);
    // On recovery success, finalText as left by the ladder becomes the postcheck value.
    if (outcome == Outcome.RESOLVED)
      return EnterExecutionResult.success(entrySummary(ctx, " (after recovery)"));
    return EnterExecutionResult.failed(failureSummary(ctx, reason), ctx.bundle.toString());
  }

  /** success message with the field's value before and after the entry. */
  private String entrySummary(EnterDiagnosisContext ctx, String suffix) {
    return "Entered data into element " + target.describe() + suffix
        + "\nprecheck: \"" + ctx.displayValue(ctx.existingText) + "\""
        + "\npostcheck: \"" + ctx.displayValue(ctx.finalText) + "\"";
  }

  /**
   * Example: reason "entry threw: timeout" yields "Typing into <target> threw an exception:
   * timeout". Any other reason yields the mismatch text, which typed and final values fill in.
   */
  private String failureSummary(EnterDiagnosisContext ctx, String reason) {
    String threwPrefix = "entry threw: ";
    if (reason.startsWith(threwPrefix))
      return "Typing into " + target.describe() + " threw an exception: " + reason.substring(threwPrefix.length());

    String summary = "The value entered into " + target.describe() + " did not match what was typed"
        + " (typed \"" + ctx.displayValue(ctx.typedValue) + "\", field shows \"" + ctx.displayValue(ctx.finalText) + "\")."
        + " The field may enforce a length limit, formatting, or validation that altered the value.";
    // The element type is captured lazily, only while editable is still null.
    if (ctx.bundle.editable == null) ctx.captureElementType();
    // Only an explicit FALSE adds the locator hint; if editable is still null after capture,
    // nothing is added.
    if (Boolean.FALSE.equals(ctx.bundle.editable))
      summary += " Element type is \"" + ctx.bundle.elementType + "\", which does not look like an editable field"
          + " (expected XCUIElementTypeTextField/SecureTextField/TextView/SearchField) \u2014"
          + " check whether the test step's locator is targeting a label instead of the actual input field.";
    return summary;
  }
}
