package com.meldaro.diaries.logic.notification2;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Shared action that does nothing. showWarningLayout$default substitutes it when mask bit 2 is
 * set, so callers can collapse the banner without a follow-up.
 */
final class NoOpAction extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final NoOpAction instance;

    static {
        instance = new NoOpAction();
    }

    NoOpAction() {
        super(0);
    }

    @Override
    public final Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
