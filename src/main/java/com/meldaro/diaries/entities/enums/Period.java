/*
 * Frequency choices, each with a position, an amount and an every flag. The position indexes the
 * R.array.period string array to give the title. Constants with every false carry amounts 1 to 12.
 * Constants named as hourly intervals set every true, with the hour count as amount.
 * AdaptablePeriod pairs a Period with a Context so it can act as a TitledItem keyed by that
 * position.
 */
package com.meldaro.diaries.entities.enums;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.callbacks.TitledItem;

public enum Period {
    Once(0, 1, false),
    Twice(1, 2, false),
    Thrice(2, 3, false),
    FourTimes(3, 4, false),
    FiveTimes(4, 5, false),
    SixTimes(5, 6, false),
    SevenTimes(6, 7, false),
    EightTimes(7, 8, false),
    NineTimes(8, 9, false),
    TenTimes(9, 10, false),
    ElevenTimes(10, 11, false),
    TwelveTimes(11, 12, false),
    EveryOneHour(12, 1, true),
    EveryTwoHours(13, 2, true),
    EveryThreeHours(14, 3, true),
    EveryFourHours(15, 4, true),
    EverySixHours(16, 6, true),
    EveryEightHours(17, 8, true),
    EveryTwelveHours(18, 12, true),
    /**
     * Shares amount 1 and every false with Once; only position 19 tells them apart, so a
     * comparison on amount and every alone matches both.
     */
    OnlyOnce(19, 1, false);

    private final int amount;
    private final boolean every;
    private final int position;

    Period(int position, int amount, boolean every) {
        this.position = position;
        this.amount = amount;
        this.every = every;
    }

    public final int getAmount() {
        return this.amount;
    }

    public final boolean getEvery() {
        return this.every;
    }

    public final int getPosition() {
        return this.position;
    }

    public final String getTitle(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The array needs at least 20 entries for position 19; otherwise OnlyOnce throws
        // ArrayIndexOutOfBoundsException.
        String title =  context.getResources().getStringArray(R.array.period)[this.position];
        Intrinsics.checkExpressionValueIsNotNull((Object)title, "context.resources.getStr\u2026R.array.period)[position]");
        return title;
    }



    public static final class AdaptablePeriod implements TitledItem {
        private final Context context;
        private final Period period;

        public AdaptablePeriod(Context context, Period period) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(period, "period");
            this.context = context;
            this.period = period;
        }

        @Override
        public long getItemId() {
            // Widens the position to long, so Once gives 0 and OnlyOnce gives 19.
            return (long) this.period.getPosition();
        }

        public final Period getPeriod() {
            return this.period;
        }

        @Override
        public String getTitle() {
            // Resolved on each call through the stored context, so the text follows that context's
            // current resources.
            return this.period.getTitle(this.context);
        }

    }


}
