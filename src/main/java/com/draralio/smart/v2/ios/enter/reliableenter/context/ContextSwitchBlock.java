/*
 * Find-ladder step that picks the first context whose handle starts with WEBVIEW, switches the
 * driver there, waits keyboardSettle, then asks the context to find and type. On success it sets
 * typeCompleted, so the engine skips its own native typing. The finally block switches back to
 * NATIVE_APP whenever the switch itself succeeded, whether the attempt resolved, missed or threw.
 * A failure to restore is logged only at debug. Every path other than success returns UNRESOLVED,
 * so the ladder moves to its next rung.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.context;

import com.draralio.smart.v2.ios.enter.reliableenter.EnterOps;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;

/**
 * Tries to find and type into the target inside the first WebView context,
 * switching back to the native context afterwards.
 */
public final class ContextSwitchBlock {
  private static final String NATIVE_CONTEXT = "NATIVE_APP";
  private static final String WEBVIEW_PREFIX = "WEBVIEW";

  private ContextSwitchBlock() {}

  /** RESOLVED when found and typed inside the WebView context; UNRESOLVED when nothing is found/typed there. */
  public static Outcome tryInWebView(EnterDiagnosisContext ctx) {
    String webView = firstWebView(ctx);
    if (webView == null) {
      ctx.logger.info("ReliableEnter[find.switchContext]: no WebView context present, staying native and moving to next step");
      return Outcome.UNRESOLVED;
    }
    // The flag is set only after switchContext returns, so a failed switch leaves nothing for
    // finally to undo.
    boolean switched = false;
    try {
      ctx.logger.info("ReliableEnter[find.switchContext]: switching to " + webView + " to find and type into the element");
      EnterOps.switchContext(ctx.driver, webView);
      switched = true;
      ctx.bundle.context = webView;
      ctx.sleep(ctx.cfg.waits.keyboardSettle);
      // tryType runs only when tryFind succeeded.
      if (ctx.tryFind() && ctx.tryType()) {
        ctx.typeCompleted = true;
        ctx.logger.info("ReliableEnter[find.switchContext]: found and typed into element in WebView, ending recovery");
        return Outcome.RESOLVED;
      }
      ctx.logger.warn("ReliableEnter[find.switchContext]: element not found or not enterable in WebView, moving to next step");
      return Outcome.UNRESOLVED;
    } catch (Exception e) {
      ctx.logger.warn("ReliableEnter[find.switchContext]: WebView recovery failed (" + e.getMessage() + "); staying native and moving to next step");
      return Outcome.UNRESOLVED;
    } finally {
      if (switched) {
        try {
          EnterOps.switchContext(ctx.driver, NATIVE_CONTEXT);
          ctx.logger.debug("ReliableEnter[find.switchContext]: restored native context");
        } catch (Exception e) {
          ctx.logger.debug("ReliableEnter[find.switchContext]: could not restore native context: " + e.getMessage());
        }
      }
    }
  }

  private static String firstWebView(EnterDiagnosisContext ctx) {
    // Contexts are scanned in the order EnterOps.contexts returns them; null handles are skipped
    // and the first WEBVIEW match wins.
    for (String handle : EnterOps.contexts(ctx.driver)) {
      if (handle != null && handle.startsWith(WEBVIEW_PREFIX)) return handle;
    }
    return null;
  }
}
