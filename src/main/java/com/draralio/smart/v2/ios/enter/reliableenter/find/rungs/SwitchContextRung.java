/*
 * Hands the whole attempt to ContextSwitchBlock.tryInWebView and returns its outcome unchanged, so
 * whether this rung resolves, stays unresolved or ends the climb as FATAL is decided there.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.find.rungs;

import com.draralio.smart.v2.ios.enter.reliableenter.context.ContextSwitchBlock;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

/** Try finding the element in the WebView context. */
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
    public Outcome run(EnterDiagnosisContext ctx) {
        // With no applies override, only the config enablement check can skip this rung.
        return ContextSwitchBlock.tryInWebView(ctx);
    }
}
