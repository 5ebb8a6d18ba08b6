/*
 * Null-tolerant blank checks in which null, empty and whitespace-only strings count as blank, e.g.
 * "  " is blank and " a" is not.
 */
package com.meldaro.diaries.util;

public final class StringUtils {

    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {
    }

    /**
     * Null counts as blank without calling StringsKt.isBlank.
     */
    public final boolean isNullOrBlank(String value) {
        return value != null ? kotlin.text.StringsKt.isBlank((CharSequence) value) : true;
    }

    public final boolean isNotNullOrBlank(String value) {
        return !this.isNullOrBlank(value);
    }
}
