/*
 * Logs a line whenever Firebase reports a refreshed instance token; the token itself is not read
 * here.
 */
package com.meldaro.diaries.logic.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.meldaro.diaries.util.Logger;

public final class FBInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Logger.INSTANCE.log("Firebase token refreshed");
    }
}
