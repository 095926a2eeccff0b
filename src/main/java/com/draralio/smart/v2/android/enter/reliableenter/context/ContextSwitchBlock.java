package com.draralio.smart.v2.android.enter.reliableenter.context;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;

/**
 * The <b>switch context</b> block (find ladder): probe for a WebView context and, if one is
 * present, switch to it to find and type into the element, then switch back to the native
 * context. If the element still isn't there it reports {@link Outcome#UNRESOLVED} so the
 * ladder moves to the next step.
 */
public final class ContextSwitchBlock {

    private static final String NATIVE_CONTEXT = "NATIVE_APP";
    private static final String WEBVIEW_PREFIX = "WEBVIEW";

    private ContextSwitchBlock() {
    }

    /** Probe for a WebView context; if one exists, switch -> find -> type -> switch back. */
    public static Outcome tryInWebView(EnterDiagnosisContext ctx) {
        // Only the first WebView context in the driver's list is tried; null entries are skipped.
        // Returning UNRESOLVED lets the ladder move to its next rung.
        String webView = firstWebView(ctx);
        if (webView == null) {
            ctx.logger.info("ReliableEnter(Android)[find.switchContext]: no WebView context present, "
                    + "staying native and moving to next step");
            return Outcome.UNRESOLVED;
        }
        // Set only after the switch succeeds, so the finally block never tries to restore a
        // context that was never left.
        boolean switched = false;
        try {
            ctx.logger.info("ReliableEnter(Android)[find.switchContext]: switching to " + webView
                    + " to find and type into the element");
            AndroidOps.switchContext(ctx.driver, webView);
            switched = true;
            ctx.bundle.context = webView;
            // Waits for the WebView to settle before looking up the element.
            ctx.sleep(ctx.cfg.waits.keyboardSettle);
            // tryType runs only after a successful find; both must succeed for RESOLVED.
            if (ctx.tryFind() && ctx.tryType()) {
                ctx.typeCompleted = true;
                ctx.logger.info("ReliableEnter(Android)[find.switchContext]: found and typed into element in WebView, ending recovery");
                return Outcome.RESOLVED;
            }
            ctx.logger.warn("ReliableEnter(Android)[find.switchContext]: element not found or not enterable in WebView, moving to next step");
            return Outcome.UNRESOLVED;
        } catch (Exception e) {
            ctx.logger.warn("ReliableEnter(Android)[find.switchContext]: WebView recovery failed ("
                    + e.getMessage() + "); staying native and moving to next step");
            return Outcome.UNRESOLVED;
        } finally {
            // Runs on every return path, before the outcome is handed back. A failure to restore
            // is only logged, so it never replaces the outcome.
            if (switched) {
                try {
                    AndroidOps.switchContext(ctx.driver, NATIVE_CONTEXT);
                    ctx.logger.debug("ReliableEnter(Android)[find.switchContext]: restored native context");
                } catch (Exception e) {
                    ctx.logger.debug("ReliableEnter(Android)[find.switchContext]: could not restore native context: "
                            + e.getMessage());
                }
            }
        }
    }

    private static String firstWebView(EnterDiagnosisContext ctx) {
        for (String context : AndroidOps.contexts(ctx.driver)) {
            if (context != null && context.startsWith(WEBVIEW_PREFIX)) {
                return context;
            }
        }
        return null;
    }
}
