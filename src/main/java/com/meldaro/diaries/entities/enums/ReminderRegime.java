/*
 * Scheduling modes of a reminder, each tied to a title string resource and the id of a radio
 * button on the reminder form. The Companion maps a checked radio button id back to its regime.
 */
package com.meldaro.diaries.entities.enums;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.meldaro.diaries.R;

import java.util.NoSuchElementException;

public enum ReminderRegime {
    /**
     * Each regime's title is the text of its radio button on the reminder form.
     */
    Once(R.string.activity_edit_reminder_regime_once, R.id.edit_reminder_regime_once),

    EveryDay(R.string.reminder_regime_1, R.id.edit_reminder_regime_everyday),

    CertainDays(R.string.reminder_regime_2, R.id.edit_reminder_regime_certaindays),

    Period(R.string.reminder_regime_3, R.id.edit_reminder_regime_period),

    Cycle(R.string.reminder_regime_4, R.id.edit_reminder_regime_cycle);

    public static final Companion Companion = new Companion();
    private final int textId;
    /**
     * Not final: setRadioButtonId changes it on the shared enum constant for the whole process,
     * and the Companion lookup then matches the new id.
     */
    private int radioButtonId;

    ReminderRegime(int textId, int radioButtonId) {
        this.textId = textId;
        this.radioButtonId = radioButtonId;
    }

    public final int getRadioButtonId() {
        return this.radioButtonId;
    }

    public final String getTitle(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Resolved with the caller's context on each call.
        String string = context.getString(this.textId);
        Intrinsics.checkExpressionValueIsNotNull((Object) string, "context.getString(textId)");
        return string;
    }

    public final void setRadioButtonId(int radioButtonId) {
        this.radioButtonId = radioButtonId;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker dummy) {
            this();
        }

        /**
         * Scans values() in declaration order and returns the first match, so if two regimes hold
         * the same id the earlier one wins. An id that matches none throws NoSuchElementException.
         */
        public static ReminderRegime getByRedioButtonId(int radioButtonId) {
            for (ReminderRegime regime : ReminderRegime.values()) {
                if (regime.getRadioButtonId() == radioButtonId) {
                    return regime;
                }
            }
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }

    }

}
