/*
 * Single-method hook for asking an object to refresh itself.
 */
package com.meldaro.diaries.components.callbacks;

public interface Refreshable {

    void refresh();
}
