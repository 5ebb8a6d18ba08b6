package com.meldaro.diaries.util;

public final class StringUtils {

    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {
    }

    /**
     * Null counts as blank without calling a.i.g.a.
     */
    public final boolean isNullOrBlank(String value) {
        return value != null ? a.i.g.a((CharSequence) value) : true;
    }

    public final boolean isNotNullOrBlank(String value) {
        return !this.isNullOrBlank(value);
    }
}
