/*
 * MainActivity hosts the app's fragments in one container, switched by a bottom navigation bar,
 * under a collapsing app bar whose title fades in, with a FAB-driven add menu and a horizontal
 * carousel for choosing a profile. initViews sets up billing, ads, the tutorial check, database
 * cleanup and alarms. It then adds MainFragment as the root outside the back stack and posts the
 * profile switcher setup. Tabs go through replaceFragment, and the back-stack listener keeps
 * selectedNavItemId, the app bar, the title and refreshes in step. Launch intents and activity
 * results open screens, switch tabs or scroll the switcher, whose settled profile is saved to
 * Prefs and pushed to ProfileListener fragments.
 */
package com.meldaro.diaries.ui.activities

import android.animation.Animator
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener
import com.azoft.carousellayoutmanager.CenterScrollListener
import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.HistoryAdapter
import com.meldaro.diaries.components.adapters.ProfilesAdapter
import com.meldaro.diaries.components.appbar.AppBarStateListener
import com.meldaro.diaries.components.callbacks.BackPressHandler
import com.meldaro.diaries.components.callbacks.Countable
import com.meldaro.diaries.components.callbacks.ItemClickListener
import com.meldaro.diaries.components.callbacks.ProfileListener
import com.meldaro.diaries.components.callbacks.Refreshable
import com.meldaro.diaries.components.layoutmanagers.FixedSpeedCarouselLayoutManager
import com.meldaro.diaries.components.other.AlphaForegroundColorSpan
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Event
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.Reminder
import com.meldaro.diaries.logic.ads.AdManager
import com.meldaro.diaries.logic.billing.BillingManager
import com.meldaro.diaries.logic.notification2.NotificationWarningManager
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.ui.activities.edit.EditEventActivity
import com.meldaro.diaries.ui.activities.edit.EditReminderActivity
import com.meldaro.diaries.ui.fragment.info.SettingsFragment
import com.meldaro.diaries.ui.fragments.HistoryFragment
import com.meldaro.diaries.ui.fragments.MainFragment
import com.meldaro.diaries.ui.fragments.NavigationMenuFragment
import com.meldaro.diaries.ui.fragments.RemindersFragment
import com.meldaro.diaries.ui.purchase.PurchaseFragment
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.StringUtils
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.constants.IntentKeys
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Assigned in initViews before the tutorial early return, so onDestroy can always disconnect
    // it, even when the activity finishes straight away.
    private lateinit var purchaseManager: BillingManager

    // Kept so onDestroy can remove it from app_bar's queue if it has not run yet.
    private var scrollRunnable: Runnable? = null
    // Tab the UI treats as current. Reset to the main tab whenever the back stack empties, and
    // re-applied to the bar by animateAddMenu(true).
    private var selectedNavItemId    = R.id.navigation_main
    // Holds the current title text. The same builder is handed to the action bar each time, so
    // titleSpan can be reapplied over it.
    private val titleBuilder         = SpannableStringBuilder()
    private val titleSpan            = AlphaForegroundColorSpan(0xFFFFFFFF)

    // Returning true lets the bar select the item and false leaves the old selection. Every branch
    // that changes tabs first closes the add menu with animateNav false, so the bar is not reset
    // while this selection is running.
    private val navigationListener =
            BottomNavigationView.OnNavigationItemSelectedListener { item ->
                when {
                    // Tapping the tab that is already current only closes an open add menu. It
                    // returns true then, and false otherwise, so nothing is reloaded.
                    item.itemId == selectedNavItemId -> {
                        when {
                            isAddMenuVisible -> { animateAddMenu(false); true }
                            else -> false
                        }
                    }
                    // The add item is never selected, so the highlighted tab stays on the real
                    // current screen.
                    item.itemId == R.id.navigation_add -> false
                    else -> {
                        animateAddMenu(false)
                        selectedNavItemId = item.itemId
                        when (item.itemId) {
                            R.id.navigation_reminders -> {
                                // clearBackStack defaults to true, so the stack is popped to
                                // MainFragment first and the tab's fragment ends up alone at count
                                // 1.
                                replaceFragment(RemindersFragment())
                                true
                            }
                            R.id.navigation_main -> {
                                // The main tab is the root fragment outside the back stack, so
                                // popping everything shows it instead of adding a new one.
                                popToRoot()
                                true
                            }
                            R.id.navigation_history -> {
                                replaceFragment(HistoryFragment())
                                true
                            }
                            R.id.navigation_menu -> {
                                replaceFragment(NavigationMenuFragment())
                                true
                            }
                            else -> false
                        }
                    }
                }
            }

    // Keeps the container's top edge at the app bar's visible bottom. verticalOffset is 0 when
    // expanded and grows negative as the bar collapses. The title then fades in over the last 50
    // px before the toolbar is reached. Example: bar height 300, toolbar 56, verticalOffset -219
    // gives topMargin 81, then offset 25 and alpha 1 - 25/50 = 0.5.
    private val appBarListener = object : AppBarStateListener() {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            super.onOffsetChanged(appBarLayout, verticalOffset)
            var offset = verticalOffset + appBarLayout.height
            val container = findViewById<FrameLayout>(R.id.container)!!
            val params = container.layoutParams as CoordinatorLayout.LayoutParams
            // Every layout reports the offset again: an unchanged one must not lay out anew.
            if (params.topMargin == offset) return
            params.topMargin = offset
            offset -= toolbar.height
            // Deferred to a later message, so the container is not re-laid out from inside the app
            // bar's own offset callback. params is the same object mutated above, so repeated
            // calls before this runs are caught by the equality check.
            container.post({
                container.layoutParams = params
                updateTitleAlpha(if (offset < 50) 1 - (offset / 50f) else 0f)
            })
        }

        // Only the raw offset drives the layout, so state changes are ignored.
        override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateListener.State) = Unit
    }

    // Previous back-stack count, used to tell a pop from a push. It starts at -1, so the first
    // change is never taken for a pop.
    private var backStackCount = -1
    // At count 0 only MainFragment remains, so the main tab is re-selected and the add menu is
    // closed. ProfileListener fragments get an expanded app bar and others a collapsed one. A
    // Refreshable fragment uncovered by a pop (the count dropped) is refreshed.
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        val count = supportFragmentManager.backStackEntryCount
        if (count == 0) {
            selectedNavItemId = R.id.navigation_main
            animateAddMenu(true)
        }
        val currentFragment = findCurrentFragment()
        when (currentFragment) {
            is ProfileListener -> findViewById<AppBarLayout>(R.id.app_bar)!!.setExpanded(true, true)
            else -> findViewById<AppBarLayout>(R.id.app_bar)!!.setExpanded(false, true)
        }
        if (currentFragment is Countable) {
            setTitle(currentFragment.getCount())
        }
        if (backStackCount > count && currentFragment is Refreshable) {
            currentFragment.refresh()
        }

        invalidateOptionsMenu()

        // In case of fragment stack fragment should have back button in the toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(count > 1)
        // Stored last, so the next change compares against this count.
        backStackCount = count
    }

    // The first onResume follows initViews, which has just loaded data, so only later resumes
    // refresh fragments.
    private var firstResume = true

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews() {
        setSupportActionBar(toolbar)
        toolbar_layout.setExpandedTitleColor(Color.TRANSPARENT)
        app_bar.addOnOffsetChangedListener(appBarListener)

        // Ads stay disabled while this activity lives and are re-enabled in onDestroy.
        AdManager.INSTANCE.initialize(this)
        AdManager.INSTANCE.setAdsDisabled(true)
        purchaseManager = BillingManager(this)
        purchaseManager.connect()

        // The tutorial is shown only when there is no profile yet beyond the default one that the
        // database seeds (the tutorial renames it). If more profiles exist, the flag is just set.
        // The return skips the rest of setup because the activity is finishing.
        if (!Prefs.INSTANCE.isTutorialShown(this)) {
            if (DatabaseManager.INSTANCE.helper.countProfiles() <= 1L) {
                startActivity(Intent(this, TutorialActivity::class.java))
                finish()
                return
            }
            Prefs.INSTANCE.setTutorialShown(this)
        }

        // The FAB toggles the add menu. Closing it also re-syncs the navigation bar to the current
        // tab.
        fab.setOnClickListener {
            if (isAddMenuVisible) {
                animateAddMenu(true)
            } else {
                showAddMenu()
            }
        }

        // Duplicates are removed before the profile switcher or any fragment reads tags and
        // profiles.
        DatabaseManager.INSTANCE.helper.removeDuplicateTags()
        DatabaseManager.INSTANCE.helper.removeDuplicateProfiles()

        AlarmScheduler().scheduleNext(this)

        // Registered only after the tutorial check has passed. Removing it in onDestroy is
        // harmless when this line never ran.
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        navigation.setOnNavigationItemSelectedListener(navigationListener)
        navigation.setTextVisibility(false)
        navigation.enableAnimation(false)
        navigation.enableShiftingMode(false)
        navigation.enableItemShiftingMode(false)
        navigation.setIconSize(28f, 28f)
        navigation.setIconsMarginTop(
                resources.getDimensionPixelSize(R.dimen.navigation_icon_margin_top))

        // clearBackStack and addToBackStack are both false, so MainFragment becomes the permanent
        // root that popToRoot returns to, and the back stack starts at 0.
        val mainFragment = MainFragment()
        replaceFragment(mainFragment, false, false)
        // The visible title comes only from titleBuilder through setTitle, so the default label is
        // cleared here.
        supportActionBar?.setTitle(null as CharSequence?)

        // Posted, so the carousel is built after app_bar's first layout. MainFragment is then told
        // its data changed, once the current profile from Prefs is in place.
        scrollRunnable = Runnable {
            setupProfileSwitcher()
            mainFragment.onDataChanged();
        }
        app_bar.post(scrollRunnable)

        add_menu_background.setOnClickListener {
            animateAddMenu(true)
        }
        // Closes the menu and opens the editor 280 ms later, so the close animations (200 ms, the
        // reminder row delayed 100 ms) have mostly played. The result comes back in
        // onActivityResult under the add request code.
        val eventListener = View.OnClickListener {
            animateAddMenu(true)
            it.postDelayed({
                startActivityForResult(Intent(this, EditEventActivity::class.java),
                                       IntentKeys.instance.addEventRequestCode)
            },
                           280L)
        }
        add_menu_event.setOnClickListener(eventListener)
        add_menu_event_text.setOnClickListener(eventListener)
        val reminderListener = View.OnClickListener {
            animateAddMenu(true)
            it.postDelayed({
                startActivityForResult(Intent(this, EditReminderActivity::class.java),
                                       IntentKeys.instance.addReminderRequestCode)
            },
                           280L)
        }
        add_menu_reminder.setOnClickListener(reminderListener)
        add_menu_reminder_text.setOnClickListener(reminderListener)
        // showAddMenu scales these to 1, so they must start at 0 or they would appear at full size
        // without animating.
        add_menu_reminder.post {
            // Start the add menu items collapsed
            add_menu_reminder.scaleX = 0f
            add_menu_reminder.scaleY = 0f
            add_menu_reminder_text.scaleX = 0f
            add_menu_reminder_text.scaleY = 0f
            add_menu_event.scaleX = 0f
            add_menu_event.scaleY = 0f
            add_menu_event_text.scaleX = 0f
            add_menu_event_text.scaleY = 0f
        }

        // A handled intent is cleared from the activity so it is not read again. The device
        // warning and rate reminder are shown only on a plain launch.
        if (handleIntent(intent)) {
            setIntent(null)
        } else {
            NotificationWarningManager.INSTANCE.showDeviceWarning(this)
            NotificationWarningManager.INSTANCE.showRateReminder(this)
        }
    }

    // Intents relaunched from recents are ignored, so stale extras do not trigger twice. The
    // purchase and settings extras exclude each other through the when. The profile extra is read
    // independently. Each extra is removed once acted on. The result is true if any extra was
    // present, even when its profile id turned out invalid.
    private fun handleIntent(intent: Intent?): Boolean {
        var handled = false
        if (intent != null && intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY !=
            Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            when {
                intent.getBooleanExtra(IntentKeys.instance.startPurchaseKey, false) -> {
                    intent.removeExtra(IntentKeys.instance.startPurchaseKey)
                    // The notification id travels under the event id key. The default -1 means
                    // there is nothing to cancel. The Long is truncated to Int for
                    // NotificationManager.cancel.
                    val notificationId = intent.getLongExtra(IntentKeys.instance.eventIdKey, -1)
                    if (notificationId != -1L) {
                        val manager =
                                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        manager.cancel(notificationId.toInt())
                        TaskExecutor.refreshNotifications(manager)
                    }
                    showSettingsFragment()
                    handled = true
                }
                intent.getBooleanExtra(IntentKeys.instance.startSettingsKey, false) -> {
                    intent.removeExtra(IntentKeys.instance.startSettingsKey)
                    // If no fragment with the NavigationMenuFragment tag is found, the fifth
                    // navigation item is selected first. The settings screen is then added on top
                    // without clearing the stack.
                    val infoFragment =
                            fragmentManager?.findFragmentByTag(NavigationMenuFragment::class.java.name)
                    if (infoFragment == null) {
                        navigation.setCurrentItem(4)
                    }
                    replaceFragment(SettingsFragment(), false)
                    handled = true
                }
            }
            if (intent.hasExtra(IntentKeys.instance.profileIdKey)) {
                val profileId = intent.getLongExtra(IntentKeys.instance.profileIdKey, -1)
                intent.removeExtra(IntentKeys.instance.profileIdKey)
                if (profileId != -1L && DatabaseManager.INSTANCE.helper
                            .entityExists(profileId, Profile::class.java)) {
                    // With a carousel present, the scroll settles and the scroll listener saves
                    // and broadcasts the profile. Before the carousel exists, only the preference
                    // is written, and setupProfileSwitcher starts from it.
                    if (profile_switcher.adapter != null) {
                        scrollProfileSwitcher(profileId)
                    } else {
                        Prefs.INSTANCE.setCurrentProfile(this, profileId)
                    }
                }
                handled = true
            }
        }
        return handled
    }

    // Despite its name, this adds the animated PurchaseFragment over the current stack. The fifth
    // navigation item is selected first when no fragment with the NavigationMenuFragment tag is
    // found.
    fun showSettingsFragment() {
        val settingsFragment =
                fragmentManager?.findFragmentByTag(NavigationMenuFragment::class.java.name)
        if (settingsFragment == null) {
            navigation.setCurrentItem(4)
        }
        replaceFragment(PurchaseFragment(), false, animate = true)
    }

    // Does nothing when the top fragment already has the same class, so repeated taps stack no
    // duplicates. Fragments are added, not replaced, so earlier ones stay in the container
    // underneath. The class name serves as both tag and back-stack name, which onActivityResult
    // uses to pop to RemindersFragment. The pop from popToRoot and this commit are queued on the
    // same manager and run in that order.
    fun replaceFragment(fragment: Fragment,
                        clearBackStack: Boolean = true,
                        addToBackStack: Boolean = true,
                        animate: Boolean = false) {
        val currentFragment = findCurrentFragment()
        if (currentFragment == null || fragment.javaClass.name != currentFragment.javaClass.name) {
            if (clearBackStack) {
                popToRoot()
            }
            val fm = supportFragmentManager.beginTransaction()
            if (animate) {
                fm.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                                       R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
            }
            fm.add(R.id.container, fragment, fragment.javaClass.name)
            if (addToBackStack) {
                fm.addToBackStack(fragment.javaClass.name)
            }
            fm.commit()
        }
    }

    // Selects the second navigation item.
    fun selectHistoryTab() {
        navigation.setCurrentItem(1)
    }

    // Pops every back-stack entry, leaving only MainFragment, which was added outside the stack.
    fun popToRoot() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    // The first call builds the carousel. Later calls, such as after the defer result, only reload
    // the profiles and jump to the saved one without animation.
    private fun setupProfileSwitcher() {
        val adapter = profile_switcher.adapter as? ProfilesAdapter
        if (adapter != null) {
            adapter.setItems(DatabaseManager.INSTANCE.helper.getProfiles().toMutableList())
            profile_switcher.scrollToPosition(adapter.findPositionById(
                    Prefs.INSTANCE.getCurrentProfile(this)))
        } else {
            val data = DatabaseManager.INSTANCE.helper.getProfiles().toMutableList()
            val profilesAdapter = ProfilesAdapter(this, R.layout.item_profile_pager, data,
                                                  profile_switcher)
            profilesAdapter.setListener(object : ItemClickListener.ItemListener<Profile> {
                override fun onItemSelected(entity: Profile) {
                    profile_switcher.smoothScrollToPosition(profilesAdapter.positionOf(entity))
                }
            })
            // Horizontal orientation
            val manager = FixedSpeedCarouselLayoutManager(0, false)
            manager.setPostLayoutListener(CarouselZoomPostLayoutListener())
            manager.setMaxVisibleItems(5)
            manager.scrollToPosition(profilesAdapter.findPositionById(
                    Prefs.INSTANCE.getCurrentProfile(this)))
            profile_switcher.setLayoutManager(manager)
            profile_switcher.setAdapter(profilesAdapter)
            profile_switcher.setHasFixedSize(true)
            // CenterScrollListener snaps the nearest item to the centre. The listener below then
            // reports it.
            profile_switcher.addOnScrollListener(CenterScrollListener())
            profile_switcher.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Starts at -1, so the first settled position always reports a profile.
                private var lastPosition = -1

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val currentPosition = manager.centerItemPosition
                    // Reports only when scrolling has stopped on a new centre item. Flings through
                    // other profiles do not notify anyone.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && currentPosition != lastPosition) {
                        lastPosition = currentPosition
                        notifyProfileChanged(profilesAdapter.getItem(currentPosition))
                    }
                }
            })
        }
    }

    // The choice is saved before notifying, so fragments that read Prefs see the new id. Every
    // ProfileListener in the manager is told, not just the top one.
    private fun notifyProfileChanged(profile: Profile) {
        Prefs.INSTANCE.setCurrentProfile(this, profile.id)
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is ProfileListener) {
                fragment.onProfileSelected(profile)
            }
        }
    }

    private fun refreshFragments() {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is Refreshable) {
                fragment.refresh()
            }
        }
    }

    // The span is reapplied over the whole builder because the text length changes with each
    // title. Passing the same builder makes the action bar redraw with the new alpha.
    private fun updateTitleAlpha(alpha: Float) {
        titleSpan.setAlpha(alpha)
        titleBuilder.setSpan(titleSpan, 0, titleBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        supportActionBar?.setTitle(titleBuilder)
    }

    // Background and items become visible before animating. The event row scales in at once and
    // the reminder row 100 ms later, while the FAB rotates to 135°.
    private fun showAddMenu() {
        if (!isAddMenuVisible) {
            applyVisibility(true, add_menu_background, add_menu_event, add_menu_event_text,
                            add_menu_reminder, add_menu_reminder_text)
            fab.animate().setInterpolator(
                    android.support.v4.view.animation.LinearOutSlowInInterpolator()).rotation(135f).setDuration(200).start()
            add_menu_background.animate().alpha(1f).setDuration(200).start()
            animateViews(1f, 0, add_menu_event, add_menu_event_text)
            animateViews(1f, 100, add_menu_reminder, add_menu_reminder_text)
        }
    }

    // Despite its name, this only closes the menu, mirroring showAddMenu. Views go GONE only when
    // the background fade ends, so isAddMenuVisible stays true during the roughly 300 ms close.
    // With animateNav, the bar is set back to selectedNavItemId while its listener is detached, so
    // the re-selection opens no fragment.
    private fun animateAddMenu(animateNav: Boolean) {
        if (isAddMenuVisible) {
            animateViews(0f, 0, add_menu_event, add_menu_event_text)
            animateViews(0f, 100, add_menu_reminder, add_menu_reminder_text)
            fab.animate()
                    .setInterpolator(android.support.v4.view.animation.LinearOutSlowInInterpolator())
                    .rotation(0f)
                    .setDuration(200)
                    .start()
            val animator = add_menu_background.animate()
                    .setStartDelay(100)
                    .alpha(0f)
            // withEndAction exists only from Jelly Bean on. Older versions reach the same end step
            // through an AnimatorListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                animator.withEndAction {
                    applyVisibility(false, add_menu_background, add_menu_event, add_menu_event_text,
                                    add_menu_reminder, add_menu_reminder_text)
                }
            } else {
                animator.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(p0: Animator) = Unit

                    override fun onAnimationEnd(p0: Animator) {
                        applyVisibility(false, add_menu_background, add_menu_event,
                                        add_menu_event_text, add_menu_reminder,
                                        add_menu_reminder_text)
                    }

                    override fun onAnimationCancel(p0: Animator) = Unit

                    override fun onAnimationRepeat(p0: Animator) = Unit
                })
            }
            animator.start()
        }
        if (animateNav) {
            navigation.setOnNavigationItemSelectedListener(null)
            navigation.setSelectedItemId(selectedNavItemId)
            navigation.setOnNavigationItemSelectedListener(navigationListener)
        }
    }

    // The background's visibility is the single flag for whether the add menu is open. It stays
    // true until the close animation ends.
    private val isAddMenuVisible: Boolean
        get() =
            add_menu_background.visibility == View.VISIBLE

    private fun applyVisibility(visible: Boolean, vararg views: View) {
        for (view in views) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun animateViews(
            scale: Float,
            delay: Long,
            vararg views: View) {
        for (view in views) {
            view.animate()
                    .setStartDelay(delay)
                    .setInterpolator(android.support.v4.view.animation.LinearOutSlowInInterpolator())
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(200)
                    .start()
        }
    }

    // Returns the most recently added fragment in the container. Because fragments are added, not
    // replaced, that is the visible one.
    private fun findCurrentFragment() =
            supportFragmentManager.findFragmentById(R.id.container)

    // Requires the carousel adapter to be set, since the cast is unchecked. The scroll listener
    // saves and broadcasts the profile once scrolling stops.
    private fun scrollProfileSwitcher(id: Long) {
        val adapter = profile_switcher.adapter as ProfilesAdapter
        profile_switcher.smoothScrollToPosition(adapter.findPositionById(id))
    }

    // visible true hides and destroys the banner, and false shows it. Nothing happens while the
    // activity is finishing.
    fun applyWindowFlags(visible: Boolean) {
        if (!isFinishing) {
            if (visible) {
                AdManager.INSTANCE.hideBanner(this)
                AdManager.INSTANCE.destroy(this)
            } else {
                AdManager.INSTANCE.showBanner(this)
            }
        }
    }

    fun purchase(iap: String) {
        purchaseManager.launchPurchase(iap)
    }

    // Resource id 0 means no title.
    override fun setTitle(titleId: Int) {
        setTitle(if (titleId == 0) null else getString(titleId))
    }

    // Skips unchanged text. Blank or null titles become a single space, because an
    // exclusive-exclusive span cannot have zero length. The current alpha is kept, so a title
    // change does not undo the app bar fade.
    override fun setTitle(title: CharSequence?) {
        if (titleBuilder.toString() != title) {
            titleBuilder.clear()
            titleBuilder.append(if (StringUtils.INSTANCE.isNullOrBlank(title?.toString())) " " else title)
            updateTitleAlpha(titleSpan.alpha)
        }
    }

    // The dismiss request code goes to billing whatever the result code. The other codes act only
    // on RESULT_OK.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == IntentKeys.instance.dismissRequestCode) {
            purchaseManager.handlePurchaseResult(data)
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IntentKeys.instance.deferRequestCode) {
                // After a defer, the profile list and every Refreshable fragment are reloaded.
                setupProfileSwitcher()
                refreshFragments()
            } else if (requestCode == IntentKeys.instance.addEventRequestCode) {
                // A new event switches to the second item, posted so it runs after the result is
                // delivered. If the event belongs to another profile, the carousel scrolls there,
                // which also saves and broadcasts that profile.
                if (navigation.currentItem != 1) {
                    navigation.post { navigation.setCurrentItem(1) }
                }
                val event = data?.getSerializableExtra(IntentKeys.instance.entityKey) as Event
                val currentProfileId = Prefs.INSTANCE.getCurrentProfile(this)
                if (event.profile != null && currentProfileId != event.profile?.id) {
                    profile_switcher.post { scrollProfileSwitcher(event.profile?.id!!) }
                }
            } else if (requestCode == IntentKeys.instance.addReminderRequestCode) {
                // A new reminder switches to the fourth item. If that is already current with more
                // than one entry, the stack is popped back to the RemindersFragment entry, which
                // flag 0 keeps.
                if (navigation.currentItem != 3) {
                    navigation.post { navigation.setCurrentItem(3) }
                } else if (supportFragmentManager.backStackEntryCount > 1) {
                    profile_switcher.post {
                            supportFragmentManager
                                    .popBackStack(RemindersFragment::class.java.name, 0)
                    }
                }
                val reminder = data?.getSerializableExtra(IntentKeys.instance.entityKey) as Reminder
                val currentProfileId = Prefs.INSTANCE.getCurrentProfile(this)
                if (reminder.profile != null && currentProfileId != reminder.profile?.id) {
                    profile_switcher.post { scrollProfileSwitcher(reminder.profile?.id!!) }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // An open add menu is closed first. With an empty stack only MainFragment remains, so the
    // activity finishes. Otherwise the top fragment may consume the press through BackPressHandler
    // before the default pop.
    override fun onBackPressed() {
        if (isAddMenuVisible) {
            animateAddMenu(true)
        } else {
            if (supportFragmentManager.backStackEntryCount == 0) {
                finish()
            } else {
                val fragment = findCurrentFragment()
                if (fragment !is BackPressHandler || !fragment.handleBackPress()) {
                    super.onBackPressed()
                }
            }
        }
    }

    // Undoes each registration from initViews and re-enables ads, which this activity disabled.
    override fun onDestroy() {
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        app_bar.removeCallbacks(scrollRunnable)
        app_bar.removeOnOffsetChangedListener(appBarListener)

        AdManager.INSTANCE.setAdsDisabled(false)
        AdManager.INSTANCE.destroy(this)
        purchaseManager.disconnect()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The result is ignored and the activity's stored intent is not replaced.
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes all Refreshable fragments on every resume after the first, so data edited
        // elsewhere shows up.
        if (!firstResume) {
            refreshFragments()
        } else {
            firstResume = false
        }
        AdManager.INSTANCE.resume(this)
    }
}
