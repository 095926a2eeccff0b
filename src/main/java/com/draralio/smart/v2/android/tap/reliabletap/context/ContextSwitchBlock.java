package com.draralio.smart.v2.android.tap.reliabletap.context;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;

/**
 * find.switchContext: try the element in a WebView context when the app uses hybrid
 * (web + native) screens. Switch to the first WEBVIEW context, retry tryFind/tryTap there,
 * and restore NATIVE.
 *
 * <p>Fail-safe: every path returns UNRESOLVED except a completed tap.
 */
public final class ContextSwitchBlock {

    /**
     * This is a prefix match, and the first matching handle in contexts() order wins.
     */
    private static final String WEBVIEW_PREFIX = "WEBVIEW";
    /**
     * Restored in the finally block after every switch attempt that succeeded.
     */
    private static final String NATIVE_CONTEXT = "NATIVE_APP";

    private ContextSwitchBlock() {}

    /**
     * Try to find and tap the element inside a WebView context. Returns RESOLVED only after the
     * element was resolved AND tapped in the web context.
     */
    public static Outcome tryInWebView(DiagnosisContext ctx) {
        String webView = firstWebView(ctx);
        if (webView == null) {
            ctx.logger.info("ReliableTap(Android)[find.switchContext]: no WebView context present, staying native and moving to next step");
            return Outcome.UNRESOLVED;
        }
        // This is set only after switchContext returns, so a failed switch never tries to restore
        // NATIVE_APP.
        boolean switched = false;
        try {
            ctx.logger.info("ReliableTap(Android)[find.switchContext]: switching to " + webView
                    + " to find and tap the element");
            AndroidOps.switchContext(ctx.driver, webView);
            switched = true;
            // The handle is left in the bundle after native is restored, so the report shows where
            // the attempt happened.
            ctx.bundle.context = webView;
            // bridge-lag settle before resolving inside the web context.
            ctx.sleep(ctx.cfg.waits.bridgeLag);
            // Both helpers swallow and record their exceptions. tryTap runs only if tryFind
            // succeeded.
            if (ctx.tryFind() && ctx.tryTap()) {
                // Tells later steps that the tap has already happened.
                ctx.tapCompleted = true;
                ctx.logger.info("ReliableTap(Android)[find.switchContext]: found and tapped element in WebView, ending recovery");
                return Outcome.RESOLVED;
            }
            ctx.logger.warn("ReliableTap(Android)[find.switchContext]: element not found or not tappable in WebView, moving to next step");
            return Outcome.UNRESOLVED;
        } catch (Exception e) {
            ctx.logger.warn("ReliableTap(Android)[find.switchContext]: WebView recovery failed (" + e.getMessage()
                    + "); staying native and moving to next step");
            return Outcome.UNRESOLVED;
        } finally {
            if (switched) {
                try {
                    AndroidOps.switchContext(ctx.driver, NATIVE_CONTEXT);
                    ctx.logger.debug("ReliableTap(Android)[find.switchContext]: restored native context");
                } catch (Exception e) {
                    ctx.logger.debug("ReliableTap(Android)[find.switchContext]: could not restore native context: " + e.getMessage());
                }
            }
        }
    }

    /** First available WebView context handle, or null. */
    private static String firstWebView(DiagnosisContext ctx) {
        for (String handle : AndroidOps.contexts(ctx.driver)) {
            // Null handles are skipped.
            if (handle != null && handle.startsWith(WEBVIEW_PREFIX)) {
                return handle;
            }
        }
        return null;
    }
}
