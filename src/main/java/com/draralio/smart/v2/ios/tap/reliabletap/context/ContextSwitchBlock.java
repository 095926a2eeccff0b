package com.draralio.smart.v2.ios.tap.reliabletap.context;

import com.draralio.smart.v2.ios.tap.reliabletap.AppiumOps;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;

/**
 * Switches into a WebView context so an element rendered in a webview can be found and tapped
 * there. Fully reversible: after attempting the WebView, execution always returns to NATIVE_APP.
 * A failure or absent WebView is reported as UNRESOLVED (never FATAL) so recovery continues
 * with its next step. The active context is recorded in the bundle.
 * <p>
 * Throws nothing: any driver failure degrades to UNRESOLVED after best-effort native restore.
 */
public final class ContextSwitchBlock {

    private static final String NATIVE_CONTEXT = "NATIVE_APP";
    private static final String WEBVIEW_PREFIX = "WEBVIEW";

    private ContextSwitchBlock() {
    }

    /**
     * RESOLVED only when both find and tap succeed inside the WebView. tapCompleted is set so the
     * caller does not tap again.
     */
    public static Outcome tryInWebView(DiagnosisContext ctx) {
        String webView = firstWebView(ctx);
        if (webView == null) {
            ctx.logger.info("ReliableTap[find.switchContext]: no WebView context present, staying native and moving to next step");
            return Outcome.UNRESOLVED;
        }
        // Stays false if the switch itself throws, so no native restore is attempted for a switch
        // that never happened.
        boolean switched = false;
        try {
            ctx.logger.info("ReliableTap[find.switchContext]: switching to " + webView + " to find and tap the element");
            AppiumOps.switchContext(ctx.driver, webView);
            switched = true;
            // The bundle keeps the WebView name even after the finally block has returned to
            // native.
            ctx.bundle.context = webView;
            ctx.sleep(ctx.cfg.waits.bridgeLag);

            // Both probes catch and record their own exceptions. The short-circuit skips the tap
            // when the find fails.
            if (ctx.tryFind() && ctx.tryTap()) {
                ctx.tapCompleted = true;
                ctx.logger.info("ReliableTap[find.switchContext]: found and tapped element in WebView, ending recovery");
                return Outcome.RESOLVED;
            }
            ctx.logger.warn("ReliableTap[find.switchContext]: element not found or not tappable in WebView, moving to next step");
            return Outcome.UNRESOLVED;
        } catch (Exception e) {
            ctx.logger.warn("ReliableTap[find.switchContext]: WebView recovery failed (" + e.getMessage() + "); staying native and moving to next step");
            return Outcome.UNRESOLVED;
        } finally {
            // This runs after every return above, RESOLVED included. A restore failure is only
            // logged at debug and does not change the outcome.
            if (switched) {
                try {
                    AppiumOps.switchContext(ctx.driver, NATIVE_CONTEXT);
                    ctx.logger.debug("ReliableTap[find.switchContext]: restored native context");
                } catch (Exception e) {
                    ctx.logger.debug("ReliableTap[find.switchContext]: could not restore native context: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the first handle starting with "WEBVIEW", in the order the driver lists them. Null
     * handles are skipped. Returns null when there is none.
     */
    private static String firstWebView(DiagnosisContext ctx) {
        for (String handle : AppiumOps.contexts(ctx.driver)) {
            if (handle != null && handle.startsWith(WEBVIEW_PREFIX)) {
                return handle;
            }
        }
        return null;
    }
}
