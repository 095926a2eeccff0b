/*
 * Checks whether the current element is enabled and, when it is not, hands the recovery for this
 * step to DisabledSubBranch, returning its outcome unchanged.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.AppiumOps;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;
import com.draralio.smart.v2.ios.tap.reliabletap.disabled.DisabledSubBranch;

/** Branch on {@code enabled}: a disabled element is handed to the disabled sub-branch. */
public final class DisabledBranchRung implements Rung {

    @Override
    public String id() { return "tap.disabled"; }

    @Override
    public Scope scope() { return Scope.V1; }

    @Override
    public boolean applies(DiagnosisContext ctx) {
        boolean enabled = AppiumOps.isEnabled(ctx.element());
        // The enabled flag is stored in the bundle as a side effect of the check, so it is
        // recorded even when this rung does not apply.
        ctx.bundle.enabled = enabled;
        return !enabled;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        return DisabledSubBranch.run(ctx);
    }
}
