package com.meldaro.diaries.components.callbacks;

/**
 * Fragments that can consume a back press before the activity handles it.
 */
public interface BackPressHandler {

    /**
     * Returns true when the back press was consumed.
     */
    boolean handleBackPress();
}
