package com.meldaro.diaries.logic.notification2;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Shared action that does nothing, so callers can collapse the banner without a follow-up.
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
