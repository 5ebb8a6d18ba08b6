/*
 * Runs a four-page onboarding pager whose last step saves a profile and a first reminder event,
 * then opens the main screen. initViews builds the pages, wires the skip and next buttons, and
 * adds one page listener that blends background and status-bar colours, swaps the next-button icon
 * and shows or hides the profile photo. The calendar field starts at tomorrow noon, is changed by
 * the date and time pickers on the third page, and is read by save(). save() looks up the title,
 * category and profile name inside the pager, so it relies on all pages staying inflated. Both the
 * skip button and a finished save end in checkPermissionAndPick, which marks the tutorial as shown
 * and replaces this activity with MainActivity.
 */
package com.meldaro.diaries.ui.activities

import android.animation.ArgbEvaluator
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.design.widget.FloatingActionButton
import android.support.graphics.drawable.Animatable2Compat
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.CategoriesAdapter
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.ui.activities.edit.ProfileEditActivity
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.util.DateFormatter
import com.meldaro.diaries.util.Logger
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.StringUtils
import com.meldaro.diaries.util.TaskExecutor
import de.hdodenhof.circleimageview.CircleImageView
import me.relex.circleindicator.CircleIndicator
import java.util.Calendar

public class TutorialActivity : ProfileEditActivity() {

    /**
     * Read once when the activity is constructed; it can be null, and save() then builds a default
     * profile before storing it.
     */
    private var profile: Profile? = DatabaseManager.INSTANCE.helper.firstProfile
    private val calendar: Calendar

    init {
        // The default schedule is one day after the normalized current time, at 12:00; for
        // example, opened on a Monday it starts as Tuesday 12:00.
        calendar = DateFormatter.normalize(Calendar.getInstance())
        calendar.add(Calendar.DATE, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 12)
        calendar.set(Calendar.MINUTE, 0)
    }

    // Replaces the pager's private scroller via reflection, reusing its interpolator
    private fun applyScrollInterpolator(pager: ViewPager) {
        try {
            // mScroller is an instance field of the pager, while sInterpolator is static, so it is
            // read below with a null receiver.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val sInterpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
            sInterpolator.isAccessible = true

            val scroller = FixedScroller(pager.context, sInterpolator.get(null) as Interpolator)
            mScroller.set(pager, scroller)
        } catch (e: Exception) {
            // Any reflection failure is only logged, and the pager keeps its own scroller.
            Logger.INSTANCE.logError(e, null)
        }

    }

    /**
     * After a 300 ms delay, resets the page-2 profile photo to its starting scale (0 when showing,
     * 1 when hiding), makes it visible, and then scales it to 1 or 0 over 300 ms.
     */
    private fun animateAvaCamera(show: Boolean) {
        Logger.INSTANCE.log("animateAvaCamera " + show)
        findViewById<View>(R.id.view_pager)!!.postDelayed({
            findViewById<View>(R.id.view_pager)!!.findViewById<View>(R.id.profile_photo)!!.scaleX = if (show) 0.0f else 1.0f
            findViewById<View>(R.id.view_pager)!!.findViewById<View>(R.id.profile_photo)!!.scaleY = if (show) 0.0f else 1.0f
            findViewById<View>(R.id.view_pager)!!.findViewById<View>(R.id.profile_photo)!!.visibility = View.VISIBLE
            findViewById<View>(R.id.view_pager)!!.findViewById<View>(R.id.profile_photo)!!.animate().scaleX(if (show) 1.0f else 0.0f)
                    .scaleY(if (show) 1.0f else 0.0f).setDuration(300).setInterpolator(FastOutSlowInInterpolator()).start()
        }, 300)
    }

    private fun setStatusBarColor(color: Int) {
        // The window status-bar colour can only be set from API 21; on older devices the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = color
        }
    }

    private fun save() {
        // The title field sits on the third page, so it is found through the pager; this works
        // because every page stays inflated.
        val title = findViewById<View>(R.id.view_pager)!!.findViewById<EditText>(R.id.edit_title)!!.text.toString()
        if (StringUtils.INSTANCE.isNullOrBlank(title)) {
            findViewById<View>(R.id.view_pager)!!.findViewById<EditText>(R.id.edit_title)!!.error = getString(R.string.error_field_required)
            // A blank title aborts the save: the field shows an error and the pager scrolls back
            // to index 2, the page with that field.
            findViewById<ViewPager>(R.id.view_pager)!!.setCurrentItem(2, true)
            return
        }

        if (profile == null) {
            profile = Profile(getString(R.string.default_profile_name), null)
        }

        // A blank name keeps the existing name, or the default name for a new profile.
        val profileName = findViewById<View>(R.id.view_pager)!!.findViewById<EditText>(R.id.profile_name)!!.text.toString()
        if (StringUtils.INSTANCE.isNotNullOrBlank(profileName)) {
            profile!!.name = profileName
        }
        // saveProfile is inherited; the profile is stored before the event that refers to it.
        saveProfile(profile!!)

        val event = Event()
        event.text = title
        event.profile = profile
        // The spinner's selected item is cast to CategorySection; if it is null or of another type
        // the cast throws, and the next-button handler catches and logs it.
        event.category = ((findViewById<View>(R.id.edit_category) as NDSpinner)
                .selectedItem as CategoriesAdapter.CategorySection)
                .category
        event.schedule = calendar.time
        // An event whose time has already passed is stored as Missed; for example, picking an
        // earlier hour today gives Missed, while the default of tomorrow noon gives Scheduled.
        event.status = if (Calendar.getInstance().time.before(event.schedule!!))
            EventStatus.Scheduled
        else
            EventStatus.Missed
        event.showAlarm = true

        DatabaseManager.INSTANCE.helper.saveEntity(event, Event::class.java)
        // The alarm scheduler runs only after the event has been saved.
        AlarmScheduler().scheduleNext(this)

        checkPermissionAndPick()
    }

    private fun checkPermissionAndPick() {
        // Used by both the skip button and a finished save; skipping stores no profile or event
        // but still marks the tutorial as shown.
        Prefs.INSTANCE.setTutorialShown(this)

        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tutorial
    }

    override fun initViews() {
        val pager = findViewById<ViewPager>(R.id.view_pager)
        // With a limit of 4 and only 4 pages, no page is ever destroyed, so the views that save()
        // and the listeners look up through the pager always exist.
        pager!!.offscreenPageLimit = 4
        applyScrollInterpolator(pager)

        (pager).adapter = object : PagerAdapter() {

            override fun getCount(): Int {
                // This count must match the branches in instantiateItem, whose else throws, and
                // the two colour arrays below.
                return 4
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // instantiateItem returns the inflated layout itself as the page key, so identity
                // comparison is enough.
                return view === `object`
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val layout: View
                when (position) {
                    0 -> layout = layoutInflater.inflate(R.layout.layout_tutorial_page_1, container, false)
                    // The second page holds the avatar and profile name; its white text stands out
                    // against the coloured page background.
                    1 -> {
                        layout = layoutInflater.inflate(R.layout.layout_tutorial_page_2, container, false)
                        (layout.findViewById<View>(R.id.profile_avatar) as CircleImageView).setImageResource(R.drawable.default_ava)
                        (layout.findViewById<View>(R.id.profile_name) as EditText).setTextColor(Color.WHITE)
                        // Clicks hand the avatar view to the inherited onAvatarClicked.
                        layout.findViewById<View>(R.id.profile_avatar)!!.setOnClickListener { _ -> onAvatarClicked(layout.findViewById<CircleImageView>(R.id.profile_avatar)) }
                    }
                    2 -> {
                        layout = layoutInflater.inflate(R.layout.layout_tutorial_page_3, container, false)
                        TaskExecutor.setTint((layout.findViewById<View>(R.id.edit_title_icon) as ImageView).drawable, Color.WHITE)
                        TaskExecutor.setTint((layout.findViewById<View>(R.id.edit_category_icon) as ImageView).drawable, Color.WHITE)
                        (layout.findViewById<View>(R.id.edit_title) as EditText).setTextColor(Color.WHITE)
                        (layout.findViewById<View>(R.id.edit_category_title) as TextView).setTextColor(Color.WHITE)
                        (layout.findViewById<View>(R.id.edit_category) as NDSpinner).adapter = object : CategoriesAdapter(this@TutorialActivity, DatabaseManager.INSTANCE.helper.categories, false, true) {
                            // Only the collapsed spinner view is changed, with its text turned
                            // white; the dropdown rows come from the parent adapter unchanged.
                            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                                val v = super.getView(position, convertView, parent)
                                (v.findViewById<View>(android.R.id.text1) as TextView).setTextColor(Color.WHITE)
                                return v
                            }
                        }
                        TaskExecutor.setTint((layout.findViewById<View>(R.id.edit_category) as NDSpinner).background, Color.WHITE)

                        TaskExecutor.setTint((layout.findViewById<View>(R.id.edit_date_icon) as ImageView).drawable, Color.WHITE)
                        (layout.findViewById<View>(R.id.edit_date_title) as TextView).setTextColor(Color.WHITE)
                        TaskExecutor.setTint((layout.findViewById<View>(R.id.edit_time_icon) as ImageView).drawable, Color.WHITE)
                        (layout.findViewById<View>(R.id.edit_time_title) as TextView).setTextColor(Color.WHITE)
                        (layout.findViewById<View>(R.id.edit_date) as TextView).setTextColor(Color.WHITE)
                        (layout.findViewById<View>(R.id.edit_time) as TextView).setTextColor(Color.WHITE);

                        (layout.findViewById<View>(R.id.edit_date) as TextView).text = DateFormatter.formatDate(this@TutorialActivity, calendar.time)
                        (layout.findViewById<View>(R.id.edit_time) as TextView).text = DateFormatter.formatTime(this@TutorialActivity, calendar.time)

                        // The time picker opens at the calendar's current hour and minute. Its
                        // result changes only those fields of the shared calendar and refreshes
                        // the label, so save() sees the latest choice.
                        layout.findViewById<View>(R.id.edit_time)!!.setOnClickListener { _ -> TimePickerDialog(this@TutorialActivity, R.style.AppTheme_Dialog,
                                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                    calendar.set(Calendar.MINUTE, minute)
                                    (layout.findViewById<View>(R.id.edit_time) as TextView).text = DateFormatter.formatTime(this@TutorialActivity, calendar.time)
                                },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                DateFormatter.is24HourFormat(this@TutorialActivity)).show() }
                        // The date picker opens at the calendar's current date and changes year,
                        // month and day while keeping the chosen time.
                        layout.findViewById<View>(R.id.edit_date)!!.setOnClickListener { _ -> DatePickerDialog(this@TutorialActivity, R.style.AppTheme_Dialog,
                                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                                    calendar.set(Calendar.YEAR, year)
                                    calendar.set(Calendar.MONTH, monthOfYear)
                                    calendar.set(Calendar.DATE, dayOfMonth)
                                    (layout.findViewById<View>(R.id.edit_date) as TextView).text = DateFormatter.formatDate(this@TutorialActivity, calendar.time)
                                },
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE)).show() }
                    }
                    3 -> {
                        layout = layoutInflater.inflate(R.layout.layout_tutorial_page_4, container, false)
                    }
                    else -> throw IllegalArgumentException()
                }
                // The page must be added to the container before it is returned, or it would never
                // be displayed.
                container.addView(layout)
                return layout
            }

            override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
                collection.removeView(view as View)
            }
        }

        // Indexed by page position; onPageScrolled blends entry i with entry i + 1.
        val pageColors = intArrayOf(ContextCompat.getColor(this, R.color.tutorial_page_1),
                ContextCompat.getColor(this, R.color.tutorial_page_2),
                ContextCompat.getColor(this, R.color.tutorial_page_3),
                ContextCompat.getColor(this, R.color.tutorial_page_4))
        val statusBarColors = intArrayOf(ContextCompat.getColor(this, R.color.tutorial_page_1_statusbar),
                ContextCompat.getColor(this, R.color.tutorial_page_2_statusbar),
                ContextCompat.getColor(this, R.color.tutorial_page_3_statusbar),
                ContextCompat.getColor(this, R.color.tutorial_page_4_statusbar))

        findViewById<TextView>(R.id.tutorial_button_skip)!!.setOnClickListener { _ -> checkPermissionAndPick() }
        findViewById<View>(R.id.tutorial_button_next)!!.setOnClickListener {
            // On the last page, index 3, next saves. A failure is logged and the activity stays
            // open; otherwise focus is cleared and the pager advances one page with animation.
            if (pager.currentItem == pager.adapter!!.count - 1) {
                try {
                    save()
                } catch (e: Exception) {
                    Logger.INSTANCE.logError(e, null)
                }

            } else {
                TaskExecutor.clearFocus(pager)
                pager.setCurrentItem(pager.getCurrentItem() + 1, true)
            }
        }
        findViewById<CircleIndicator>(R.id.indicator)!!.setViewPager(pager)
        // No scroll callback has arrived yet, so the first page's status-bar colour is set
        // directly.
        setStatusBarColor(statusBarColors[0])
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Records whether the button currently shows the back icon, so the forward animation
            // runs only when leaving the last page.
            private var showingBackIcon = false
            private val argbEvaluator = ArgbEvaluator()

            // The button's drawable must be Animatable, or the cast throws. When it also supports
            // animation callbacks, the icon is replaced with iconRes once the animation ends; it
            // is then started.
            private fun animateFabIcon(iconRes: Int) {
                val fab = findViewById<FloatingActionButton>(R.id.tutorial_button_next)
                val drawable = fab!!.drawable
                val animatable = drawable as Animatable

                // The support-library interface is checked first; the platform Animatable2 exists
                // only from API 23.
                if (animatable is Animatable2Compat) {
                    animatable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            findViewById<FloatingActionButton>(R.id.tutorial_button_next)!!.setImageResource(iconRes)
                        }
                    })
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && animatable is Animatable2) {
                    animatable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            findViewById<FloatingActionButton>(R.id.tutorial_button_next)!!.setImageResource(iconRes)
                        }
                    })
                }
                animatable.start()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Blends from the colour at position towards the next one by positionOffset; for
                // example, position 1 at offset 0.5 gives the midpoint of the second and third
                // page colours. On the last position the last colours are used.
                if (position < pager.adapter!!.count - 1 && position < pageColors.size - 1) {
                    pager.setBackgroundColor((argbEvaluator.evaluate(positionOffset, pageColors[position], pageColors[position + 1]) as Int))
                    setStatusBarColor((argbEvaluator.evaluate(positionOffset, statusBarColors[position], statusBarColors[position + 1]) as Int))
                } else {
                    pager.setBackgroundColor(pageColors[pageColors.size - 1])
                    setStatusBarColor(statusBarColors[statusBarColors.size - 1])
                }
            }

            override fun onPageSelected(position: Int) {
                // Reaching the last page starts the clock drawable's animation and morphs the
                // button to the back icon.
                if (position == pager.adapter!!.count - 1) {
                    showingBackIcon = true
                    ((findViewById<View>(R.id.tutorial_clock) as AppCompatImageView).getDrawable() as Animatable).start()
                    animateFabIcon(R.drawable.tutorial_fab_avd_back)
                } else {
                    if (showingBackIcon) {
                        showingBackIcon = false
                        animateFabIcon(R.drawable.tutorial_fab_avd)
                    }
                }
            }

            // Starting a drag clears focus, which hides typing state from the page being left.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    TaskExecutor.clearFocus(pager)
                }
                // On the second page a settling scroll brings the photo in if it is scaled to 0 or
                // gone, and a new drag shrinks it. On any other page the photo is set to GONE once
                // the scroll is idle, so returning to page 2 animates it in again.
                if (pager.currentItem == 1) {
                    if (state == ViewPager.SCROLL_STATE_SETTLING && (pager.findViewById<View>(R.id.view_pager)!!.findViewById<View>(R.id.profile_photo)!!.scaleX == 0.0f || (pager.findViewById<View>(R.id.view_pager)!!.findViewById<View>(R.id.profile_photo)!!.visibility == View.GONE))) {
                        animateAvaCamera(true)
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        animateAvaCamera(false)
                    }
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    findViewById<View>(R.id.view_pager)!!.findViewById<View>(R.id.profile_photo)!!.visibility = View.GONE
                }
            }
        })
    }
}
