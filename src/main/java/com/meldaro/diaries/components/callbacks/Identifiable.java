/*
 * Exposes a numeric item identifier as a long value.
 */
package com.meldaro.diaries.components.callbacks;

public interface Identifiable {

    long getItemId();
}
