/*
 * Full-screen alarm screen, shown over the lock screen, for one or more due events whose ids
 * arrive in the launching intent. initViews wires the drag control's three outcomes, loads the
 * events from the intent extras, then starts a looping alarm-stream sound and, if enabled,
 * vibration. Every outcome goes through showResult, which silences the alarm, adds a colored
 * result layout over the container and reveals it with a circular reveal on Lollipop and later, or
 * a fade otherwise. Only the completed outcome with upcoming events enabled keeps the screen open
 * afterwards, showing the upcoming list and a native ad. The events list and the MediaPlayer are
 * shared by all these callbacks, while wasStopped and the handler's messages decide which onStop
 * silences the sound.
 */
package com.meldaro.diaries.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream
import com.meldaro.diaries.R
import com.meldaro.diaries.util.constants.IntentKeys
import com.meldaro.diaries.util.constants.RequestCodes
import com.meldaro.diaries.components.adapters.HistoryAdapter
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.logic.ads.AdManager
import com.meldaro.diaries.ui.views.alarm.AlarmControlView
import com.meldaro.diaries.ui.views.alarm.DropTargetImageView
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.Logger
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.StringUtils
import com.meldaro.diaries.util.TaskExecutor
import java.io.IOException

class AlarmActivity : BaseActivity() {

    /**
     * Filled by loadEventsFromIntent and never cleared, so an intent delivered through onNewIntent
     * appends its events to the ones already loaded.
     */
    private val events = arrayListOf<Event>()

    /**
     * The first onStop only sets this flag, and the sound stops on a later onStop. If the handler
     * has already received a notificationRequestCode message, the flag is set before then, so the
     * first onStop stops the sound.
     */
    private var wasStopped: Boolean = false
    private var mp: MediaPlayer? = null

    /**
     * A message whose what equals alarmRequestCode closes the screen, and one equal to
     * notificationRequestCode only marks wasStopped. showResult and onDestroy remove pending
     * alarmRequestCode messages so that a queued close cannot fire after a result is shown or the
     * activity is gone.
     */
    private val handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            if (msg.what == RequestCodes.instance.alarmRequestCode) {
                finish()
            } else if (msg.what == RequestCodes.instance.notificationRequestCode) {
                wasStopped = true
            }
            super.dispatchMessage(msg)
        }
    }

    override fun initViews() {
        supportActionBar?.hide()
        // Ads are initialized and a native ad is cached at startup, so an ad may be ready by the
        // time the completed result layout asks for one.
        AdManager.INSTANCE.initialize(this)
        AdManager.INSTANCE.cacheNative(this)
        val alarmControlView = findCachedView(R.id.alarm_control_view) as AlarmControlView
        alarmControlView.setActionListener(object : AlarmControlView.ActionListener {
            // Completion sends the per-event broadcasts and cancels notifications before the
            // result is shown. The show-upcoming preference, true by default, picks between the
            // taken layout, which keeps the screen open, and the plain result, which finishes
            // after the animation.
            override fun onComplete() {
                cancelNotifications()
                val showUpcoming = Prefs.INSTANCE.getBoolean2(this@AlarmActivity, getString(R.string.prefs_key_show_upcoming), true)
                if(showUpcoming) {
                    showResult((findCachedView(R.id.alarm_control_view) as AlarmControlView).findViewCached(R.id.alarm_action_complete) as DropTargetImageView,
                            getString(R.string.alarm_result_completed),
                            R.color.alarm_action_take,
                            true)
                } else {
                    showResult((findCachedView(R.id.alarm_control_view) as AlarmControlView).findViewCached(R.id.alarm_action_complete) as DropTargetImageView,
                            getString(R.string.alarm_result_completed),
                            R.color.alarm_action_take,
                            false)
                }
            }

            // Each event is moved by the preference's defer length in minutes, saved and
            // rescheduled, and its notification is cancelled. The notification with id 0 is
            // cancelled as well. The result text puts the deferred label and the formatted length
            // on two lines.
            override fun onDefer() {
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val deferLength = Prefs.INSTANCE.getDeferLength(this@AlarmActivity)
                for (event in events) {
                    event.deferByMinutes(deferLength)
                    DatabaseManager.INSTANCE.helper.updateEventAndSchedule(this@AlarmActivity, event)
                    manager.cancel(event.id.toInt())
                }
                manager.cancel(0)
                val text: String = getString(R.string.alarm_result_deferred) + "\n" + DateFormatter.formatDeferLength(deferLength, this@AlarmActivity)
                showResult((findCachedView(R.id.alarm_control_view) as AlarmControlView).findViewCached(R.id.alarm_action_defer) as DropTargetImageView,
                        text, R.color.alarm_action_defer,
                        false)
            }

            // Dismissing leaves the events and their notifications unchanged and only shows the
            // result before closing.
            override fun onDismiss() {
                showResult((findCachedView(R.id.alarm_control_view) as AlarmControlView).findViewCached(R.id.alarm_action_dismiss) as DropTargetImageView,
                        getString(R.string.alarm_result_dismissed),
                        R.color.alarm_action_dismiss,
                        false)
            }
        })

        val intent = intent
        // finish() only schedules the close, so when loading fails the sound and vibration below
        // still start, and onDestroy releases them.
        if (loadEventsFromIntent(intent)) {
            showEventInfo()
        } else {
            finish()
        }
        // A null uri selects the system's default alarm ringtone.
        playAlarmSound(null)

        if (Prefs.INSTANCE.getBoolean2(this, getString(R.string.prefs_key_vibrate), true)) {
            TaskExecutor.startVibration(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flags are added before super.onCreate so the window shows over the keyguard, turns
        // the screen on, keeps it on and is fullscreen from the start.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }

    /**
     * When the activity is already running, a new alarm intent adds its events and refreshes the
     * labels. A failed load leaves the screen as it is, and the sound is not restarted.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (loadEventsFromIntent(intent)) {
            showEventInfo()
        }
    }

    /**
     * Leaving with Home closes the alarm, and onDestroy then stops the vibration and releases the
     * player.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        finish()
    }

    /**
     * The player loops on the alarm stream. If an IOException occurs, it is logged and the player
     * is released and set to null, so stopAlarmSound and onDestroy skip it.
     */
    private fun playAlarmSound(uri: String?) {
        try {
            mp = MediaPlayer()
            mp!!.setDataSource(this,
                    if (uri == null)
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    else
                        Uri.parse(uri))
            mp!!.setAudioStreamType(AudioManager.STREAM_ALARM)
            mp!!.isLooping = true
            mp!!.prepare()
            mp!!.start()
        } catch (exp: IOException) {
            Logger.INSTANCE.logError(exp, null)
            if (mp != null) {
                mp!!.release()
                mp = null
            }
        }

    }

    /**
     * Returns true whenever the ids extra is not blank, even if no id matches a stored event. In
     * that case the list stays empty, and showEventInfo then finishes. The no_animation extra
     * hides the control's circle and cancels its pill before the ids are read.
     */
    private fun loadEventsFromIntent(intent: Intent): Boolean {
        var isOk = false
        val extras = intent.extras
        if (extras != null) {
            if (extras.getBoolean("no_animation")) {
                (findCachedView(R.id.alarm_control_view) as AlarmControlView).hideCircle()
                (findCachedView(R.id.alarm_control_view) as AlarmControlView).cancelPill()
            }

            if (StringUtils.INSTANCE.isNotNullOrBlank(extras.getString(IntentKeys.instance.eventsIdsKey, null))) {

                val ids = extras.getString(IntentKeys.instance.eventsIdsKey, null)
                Logger.INSTANCE.log("Alarm activity: " + ids)
                // trailing empty parts are dropped, as String.split does in Java
                for (id in ids.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                    // Ids that return no entity are skipped silently.
                    val event = DatabaseManager.INSTANCE.helper.getEntity(Event::class.java, java.lang.Long.parseLong(id))
                    if (event != null) {
                        events.add(event)
                    }
                }
                isOk = true
            }
        }
        return isOk
    }

    /**
     * Event ids are Long and are narrowed to Int for the notification id, so an id of 4294967297
     * cancels notification 1. The notification with id 0 is always cancelled last.
     */
    private fun cancelNotifications() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (event in events) {
            // Sends one actionCompleteKey broadcast per event to this app, carrying that event's id.
            val broadcastIntent = Intent(IntentKeys.instance.actionCompleteKey)
            broadcastIntent.putExtra(IntentKeys.instance.eventIdKey, event.id)
            broadcastIntent.setPackage(packageName)
            sendBroadcast(broadcastIntent)
            manager.cancel(event.id.toInt())
        }
        manager.cancel(0)
    }

    /**
     * An empty list closes the screen. One event shows its own time and text, and several show the
     * first event's time and the multiple-events label with the count. Each event's schedule must
     * be non-null, or the !! throws.
     */
    private fun showEventInfo() {
        if (events.isEmpty()) {
            finish()
        } else if (events.size == 1) {
            val event = events[0]
            val eventTime = DateFormatter.formatDateTime(this, event.schedule!!)
            // The trim predicate removes leading and trailing characters with codes up to the
            // space character, which covers whitespace and control characters.
            val eventName = "" + event.text
            (findCachedView(R.id.alarm_time) as TextView).text = eventTime
            (findCachedView(R.id.alarm_medicine) as TextView).text = eventName.trim { it <= ' ' }
            (findCachedView(R.id.alarm_medicine) as TextView).gravity = Gravity.CENTER
        } else {
            val eventTime = DateFormatter.formatDateTime(this, events[0].schedule!!)
            val plural = getString(R.string.general_multiple_events) + ": " + events.size

            (findCachedView(R.id.alarm_time) as TextView).text = eventTime
            (findCachedView(R.id.alarm_medicine) as TextView).text = plural.trim { it <= ' ' }
            (findCachedView(R.id.alarm_medicine) as TextView).gravity = Gravity.CENTER
            (findCachedView(R.id.alarm_control_view) as AlarmControlView).setMultipleIcons(true)
        }
    }

    /**
     * Runs the same action whether the animator ends or is cancelled, so the reveal's follow-up
     * (finishing the screen) still runs when the animation is cut short.
     */
    class RunOnAnimationEnd(private val action: Runnable) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            action.run()
        }

        override fun onAnimationCancel(animation: Animator) {
            action.run()
        }
    }

    override fun onStop() {
        super.onStop()
        if (!wasStopped) {
            wasStopped = true
        } else {
            stopAlarmSound()
        }
    }

    /**
     * The player is released here without being set to null, and the pending handler messages are
     * removed so neither fires on a destroyed activity.
     */
    override fun onDestroy() {
        TaskExecutor.stopVibration(this)
        if (mp != null) {
            mp!!.release()
        }
        AdManager.INSTANCE.destroy(this)
        handler.removeMessages(RequestCodes.instance.alarmRequestCode)
        handler.removeMessages(RequestCodes.instance.notificationRequestCode)
        super.onDestroy()
    }

    /**
     * stop() can throw IllegalStateException depending on the player's state. The finally block
     * still resets and releases it and clears mp, so a second call does nothing to the player.
     * Vibration is stopped in every case.
     */
    private fun stopAlarmSound() {
        if (mp != null) {
            try {
                mp!!.stop()
            } catch (exception: IllegalStateException) {
                Logger.INSTANCE.logError(exception, null)
            } finally {
                mp!!.reset()
                mp!!.release()
                mp = null
            }
        }
        TaskExecutor.stopVibration(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Volume keys silence the alarm without dismissing it, and returning true consumes them so
        // the volume does not change. All other keys go to the default handling.
        return if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            super.onKeyDown(keyCode, event)
        } else {
            stopAlarmSound()
            true
        }
    }

    /**
     * Needs at least one event, because events[0] supplies the time. The medication text lists
     * every event's text, one per line, and the cancel button closes the screen.
     */
    private fun fillResultViews(resultView: View) {
        val event = events[0]

        val resultMedication = resultView.findViewById<TextView>(R.id.alarm_result_medication)!!
        resultMedication.text = TextUtils.join("\n", events.map { it.text })

        val resultTime = resultView.findViewById<TextView>(R.id.alarm_result_time)!!
        resultTime.text = DateFormatter.formatDateTime(this, event.schedule!!)

        resultView.findViewById<LinearLayout>(R.id.alarm_button_cancel)!!.setOnClickListener { finish() }

        // This query only decides between the empty message and the list. The adapter runs the
        // same query again in loadEvents when reload is called.
        val upcomingEvents = DatabaseManager.INSTANCE.helper.getUpcomingEvents(-1)
        val resultUpcomingMessage = resultView.findViewById<TextView>(R.id.alarm_result_upcoming_message)!!
        if (upcomingEvents.isEmpty()) {
            resultUpcomingMessage.setText(R.string.alarm_result_upcoming_no)
        } else {
            resultUpcomingMessage.setText(R.string.settings_notifications_hide_upcoming_title)
            val upcomingRecyclerView = resultView.findViewById<RecyclerView>(R.id.alarm_result_upcoming)!!
            // The result background is a solid color, so the adapter's header, text, checkbox and
            // status icon are tinted white after normal binding, and section headers are turned
            // off.
            val upcomingAdapter = object: HistoryAdapter(this@AlarmActivity){
                override fun loadEvents(): List<Event> {
                    return DatabaseManager.INSTANCE.helper.getUpcomingEvents(-1)
                }

                override fun isSectionHeaderEnabled(): Boolean {
                    return false
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    super.onBindViewHolder(holder, position)
                    holder.itemView.findViewById<TextView>(R.id.item_main_header)?.setTextColor(Color.WHITE)
                    holder.itemView.findViewById<TextView>(R.id.event_text)?.setTextColor(Color.WHITE)
                    holder.itemView.findViewById<TextView>(R.id.event_time)?.setTextColor(Color.WHITE)
                    // buttonTintList exists only from Lollipop, so older devices keep the default
                    // checkbox color.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.findViewById<CheckBox>(R.id.event_checkbox)?.buttonTintList = ColorStateList.valueOf(Color.WHITE)
                    }

                    val statusIcon = holder.itemView.findViewById<ImageView>(R.id.event_status_icon)
                    statusIcon?.drawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                }
            }
            upcomingRecyclerView.adapter = upcomingAdapter
            upcomingAdapter.reload()
        }
    }

    /**
     * The circle grows from the center of the source view, using its on-screen position, to a
     * radius equal to the container's diagonal, so it covers the whole container from any start
     * point. For a 1080×1920 container the radius is hypot(1080, 1920) ≈ 2202.9, which truncates
     * to 2202. It runs for 800 ms.
     */
    private fun revealFromView(resultView: View, source: View, onReveal: Runnable) {
        val location = IntArray(2)
        source.getLocationOnScreen(location)

        val container = findCachedView(R.id.container) as FrameLayout
        val radius = Math.hypot(container.width.toDouble(), container.height.toDouble()).toInt()
        val animator = ViewAnimationUtils.createCircularReveal(resultView,
                location[0] + source.width / 2,
                location[1] + source.height / 2,
                0f,
                radius.toFloat())
        animator.duration = 800
        animator.addListener(RunOnAnimationEnd(onReveal))
        animator.start()
    }

    /**
     * The view becomes visible only when the 500 ms fade starts, and onReveal runs when it ends.
     */
    private fun fadeIn(view: View, onReveal: Runnable) {
        val animation = AlphaAnimation(0f, 1f)
        animation.interpolator = AccelerateInterpolator()
        animation.duration = 500

        animation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                onReveal.run()
            }

            override fun onAnimationStart(p0: Animation?) {
                view.visibility = View.VISIBLE
            }
        })

        view.startAnimation(animation)
    }

    /**
     * The sound and vibration stop first, and any pending alarmRequestCode close is removed so it
     * cannot end the result screen early. The taken layout is filled before it is attached, and
     * the ad is loaded only after it joins the container. The reveal's end callback closes the
     * screen unless upcoming events are shown.
     */
    private fun showResult(source: View, text: String, colorRes: Int, addUpcoming: Boolean) {
        stopAlarmSound()
        handler.removeMessages(RequestCodes.instance.alarmRequestCode)
        // Inflated without a parent, so the view is added to the FrameLayout with the container's
        // default layout params.
        val resultView = View.inflate(this, if (addUpcoming) R.layout.layout_alarm_taken else R.layout.layout_alarm_result, null)

        resultView.setBackgroundColor(ContextCompat.getColor(this, colorRes))

        if (addUpcoming) {
            fillResultViews(resultView)
        }

        val resultTextView = resultView.findViewById<TextView>(R.id.alarm_result_text)!!
        resultTextView.text = text
        val container = findCachedView(R.id.container) as FrameLayout
        container.addView(resultView)

        if (addUpcoming) {
            loadNativeAd(resultView)
        }

        val onRevealEnd = object : Runnable {
            override fun run() {
                if (!addUpcoming) {
                    finish()
                }
            }
        }

        //Revealing animation
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            revealFromView(resultView, source, onRevealEnd)
        } else {
            fadeIn(resultView, onRevealEnd)
        }
    }

    /**
     * The ad view gets a translucent white background and the primary dark color for its
     * call-to-action, and AdManager then fills it with a native ad.
     */
    private fun loadNativeAd(resultView: View) {
        val adView : NativeAdViewContentStream = resultView.findViewById<NativeAdViewContentStream>(R.id.alarm_native_view)!!
        adView.setBackgroundColor(Color.parseColor("#BBFFFFFF"))
        adView.setCallToActionColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
        AdManager.INSTANCE.showNative(adView)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alarm
    }
}
