package com.meldaro.diaries.logic.notification2;

import a.e.b.f;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Shared, stateless completion listener for the remote config fetch started in
 * NotificationWarningManager. It acts only when task.b() returns true.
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
        f.b((Object)task, "task");
        if (task.b()) {
            NotificationWarningManager.INSTANCE.getRemoteConfig().b();
        }
    }
}
