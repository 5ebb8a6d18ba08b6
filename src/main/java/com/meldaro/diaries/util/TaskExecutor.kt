package com.meldaro.diaries.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.meldaro.diaries.R
import com.meldaro.diaries.ui.activities.WebActivity
import com.meldaro.diaries.util.constants.IntentKeys
import java.io.Serializable

/**
 * App-wide tasks: start-up work, background tasks, notifications, vibration and small view helpers.
 */
object TaskExecutor {

    private val ALARM_PATTERN = longArrayOf(0, 800, 600)

    /** Creates the notification channels that the app posts to. */
    fun scheduleTasks(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            for (channel in intArrayOf(R.string.channel_reminder, R.string.channel_push, R.string.channel_summary)) {
                val name = context.getString(channel)
                manager.createNotificationChannel(NotificationChannel(name, name, NotificationManager.IMPORTANCE_HIGH))
            }
        }
    }

    /** Runs a task that takes no parameters on the thread pool. */
    @Suppress("UNCHECKED_CAST")
    fun execute(task: AsyncTask<*, *, *>) {
        (task as AsyncTask<Void?, *, *>).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun createBundle(key: String, value: Serializable): Bundle {
        val bundle = Bundle()
        bundle.putSerializable(key, value)
        return bundle
    }

    /** Opens a link of the app's resources in WebActivity, under the given title. */
    fun openLink(context: Context, linkRes: Int, titleRes: Int) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra(IntentKeys.instance.getWebLinkKey(), context.getString(linkRes))
        intent.putExtra(IntentKeys.instance.getTitleKey(), context.getString(titleRes))
        context.startActivity(intent)
    }

    /** The drawable named by an avatar file name such as "ava_cat.png". */
    fun getDrawableId(context: Context, name: String): Int =
            context.resources.getIdentifier(name.substringBeforeLast('.'), "drawable", context.packageName)

    fun isGroupingSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Removes the group summary (id 0) once no other notification of the app is left. */
    fun refreshNotifications(manager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager.activeNotifications.all { it.id == 0 }) {
            manager.cancel(0)
        }
    }

    fun setTint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), color)
    }

    /** A short buzz. */
    fun vibrate(context: Context) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(50)
    }

    /** Vibrates in the alarm's pattern until stopVibration. */
    fun startVibration(context: Context) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(ALARM_PATTERN, 0)
    }

    fun stopVibration(context: Context) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).cancel()
    }

    fun hideKeyboard(view: View?) {
        view ?: return
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun clearFocus(view: View) {
        view.rootView.findFocus()?.clearFocus()
        hideKeyboard(view)
    }
}
