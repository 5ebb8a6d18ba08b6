/*
 * An identifiable item that also supplies a title string.
 */
package com.meldaro.diaries.components.callbacks;

public interface TitledItem extends Identifiable {

    String getTitle();
}
