package com.meldaro.diaries.ui.interfaces;

/**
 * Views that can hide and show themselves.
 */
public interface Hideable {

    void hide();

    void show();
}
