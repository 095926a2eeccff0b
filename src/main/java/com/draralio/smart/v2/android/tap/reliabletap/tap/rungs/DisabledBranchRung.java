package com.draralio.smart.v2.android.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;
import com.draralio.smart.v2.android.tap.reliabletap.disabled.DisabledSubBranch;

/**
 * tap.disabled — when the element is disabled, hands recovery over to the disabled
 * <b>sub-branch</b>. Scope {@code v1}.
 */
public final class DisabledBranchRung implements Rung {

    @Override public String id() { return "tap.disabled"; }

    @Override public Scope scope() { return Scope.V1; }

    @Override
    public boolean applies(DiagnosisContext ctx) {
        boolean enabled = AndroidOps.isEnabled(ctx.element());
        // The enabled flag is stored on the bundle even when the rung does not apply, so reports
        // carry it either way.
        ctx.bundle.enabled = enabled;
        return !enabled;   // only descend when the element is genuinely disabled
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        // The sub-branch's outcome becomes this rung's outcome unchanged.
        return DisabledSubBranch.run(ctx);
    }
}
