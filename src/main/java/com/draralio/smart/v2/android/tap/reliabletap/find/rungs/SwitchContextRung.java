/*
 * A find rung that hands the whole attempt to ContextSwitchBlock.tryInWebView and returns its
 * Outcome unchanged. It does no logging or lookup of its own.
 */
package com.draralio.smart.v2.android.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.context.ContextSwitchBlock;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

/** Delegates to the WebView context-switch block to look for the element there. */
public final class SwitchContextRung implements Rung {

    @Override
    public String id() {
        return "find.switchContext";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        // The Outcome of the block is returned as is, so the ladder sees the WebView attempt as
        // this rung's result.
        return ContextSwitchBlock.tryInWebView(ctx);
    }
}
