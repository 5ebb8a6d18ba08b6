/*
 * Exposes a count of items through a single getter.
 */
package com.meldaro.diaries.components.callbacks;

public interface Countable {

    int getCount();
}
