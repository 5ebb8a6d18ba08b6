package com.meldaro.diaries.logic.notification2;

import a.e.b.g;
import a.h_2;

/**
 * Shared action that does nothing. showWarningLayout$default substitutes it when mask bit 2 is
 * set, so callers can collapse the banner without a follow-up.
 */
final class NoOpAction extends g implements a.e.a.a_2 {
    public static final NoOpAction instance;

    static {
        instance = new NoOpAction();
    }

    NoOpAction() {
        super(0);
    }

    @Override
    public final Object a() {
        this.doNothing();
        return h_2.a;
    }

    public final void doNothing() {
    }
}
