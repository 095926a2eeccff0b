/*
 * Adapts the shared WebView attempt into a find rung. It returns exactly the outcome that
 * ContextSwitchBlock.tryInWebView gives and adds no logging or checks of its own.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.context.ContextSwitchBlock;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;

/** Retries the find inside a WebView context. */
public final class SwitchContextRung implements Rung {

    @Override public String id()    { return "find.switchContext"; }
    @Override public Scope  scope() { return Scope.V1; }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        return ContextSwitchBlock.tryInWebView(ctx);
    }
}
