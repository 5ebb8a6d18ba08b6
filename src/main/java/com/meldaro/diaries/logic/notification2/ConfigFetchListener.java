package com.meldaro.diaries.logic.notification2;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Shared, stateless completion listener for the remote config fetch started in
 * NotificationWarningManager. It acts only when task.isSuccessful() returns true.
 */
final class ConfigFetchListener<TResult> implements OnCompleteListener<Void> {
    public static final ConfigFetchListener instance;

    static {
        instance = new ConfigFetchListener();
    }

    ConfigFetchListener() {
    }

    @Override
    public final void onComplete(final Task<Void> task) {
        Intrinsics.checkParameterIsNotNull((Object)task, "task");
        if (task.isSuccessful()) {
            NotificationWarningManager.INSTANCE.getRemoteConfig().activateFetched();
        }
    }
}
