/*
 * Units for counting days. Each constant carries a stable id, its length in days (1, 7, 30), a
 * limit (365, 52, 12) and a title string resource. Each also acts as a TitledItem whose item id is
 * that stable id.
 */
package com.meldaro.diaries.entities.enums;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.callbacks.TitledItem;

public enum DaysCountType implements TitledItem {
    Days(0L, 1, 365, R.string.regime_days),
    Weeks(1L, 7, 52, R.string.regime_weeks),
    Months(2L, 30, 12, R.string.regime_months);

    private final int daysCount;
    private final long id;
    private final int limit;
    private final int titleId;

    DaysCountType(long id, int daysCount, int limit, int titleId) {
        this.id = id;
        this.daysCount = daysCount;
        this.limit = limit;
        this.titleId = titleId;
    }

    public final int getDaysCount() {
        return this.daysCount;
    }

    public final long getId() {
        return this.id;
    }

    @Override
    public long getItemId() {
        return getId();
    }

    public final int getLimit() {
        return this.limit;
    }

    /**
     * Always returns an empty string; the readable title is available only as the resource id from
     * getTitleId.
     */
    @Override
    public String getTitle() {
        return "";
    }

    public final int getTitleId() {
        return this.titleId;
    }
}
