/*
 * Callback that receives a selected Profile object.
 */
package com.meldaro.diaries.components.callbacks;

import com.meldaro.diaries.entities.Profile;

public interface ProfileListener {

    void onProfileSelected(Profile profile);
}
