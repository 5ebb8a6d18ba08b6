/*
 * Provides a shared create-or-edit screen for one database entity of type T. onCreate takes the
 * entity from the launching intent, or builds a new one, before calling super.onCreate, and
 * initViews passes it to the subclass's showEntity to fill the form. Save runs applyFormData,
 * which validates the form and copies it into the entity. Only when that succeeds is the entity
 * stored and returned to the caller as a serializable extra with RESULT_OK. Delete appears only
 * when canDelete allows it; it asks for confirmation, removes the entity, reschedules the next
 * alarm and finishes. The spinner, validation and scrolling helpers are used by subclasses, and
 * the category spinner can open EditCategoryActivity and select the category it returns.
 */
package com.meldaro.diaries.ui.activities.edit

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.CategoriesAdapter
import com.meldaro.diaries.components.adapters.ProfileSpinnerAdapter
import com.meldaro.diaries.components.callbacks.listeners.SpinnerSelectionTracker
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Entity
import com.meldaro.diaries.logic.schedule.AlarmScheduler
import com.meldaro.diaries.ui.activities.BaseActivity
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.util.Prefs
import com.meldaro.diaries.util.TaskExecutor
import com.meldaro.diaries.util.ViewUtils
import com.meldaro.diaries.util.constants.IntentKeys
import java.io.Serializable

abstract class AbstractEditActivity<T : Entity> : BaseActivity() {
    /**
     * Assigned in onCreate before super.onCreate, so it is set before the base activity's own
     * setup runs.
     */
    protected lateinit var entity: T

    /**
     * Null when the layout has no edit_root scroll view; scrollToView then only moves focus.
     */
    private var scrollView: ScrollView? = null

    /**
     * Returning false keeps the screen open with the error shown; returning true means the entity
     * has been filled and will be saved.
     */
    abstract fun applyFormData(entity: T): Boolean

    abstract fun showEntity(entity: T)

    abstract val entityClass: Class<T>

    abstract val newTitleRes: Int

    abstract val editTitleRes: Int

    abstract val deleteMessage: String?

    open val categories: List<Category>
        get() = DatabaseManager.INSTANCE.helper.categories

    // Offset of the view from the top of the root view
    private fun getTopOffset(child: View): Int {
        // The top of each ancestor below the root is added up; for example, a field at top 40
        // inside a layout at top 100 directly under the root gives 140.
        return if (child.parent === child.rootView) {
            child.top
        } else {
            child.top + getTopOffset(child.parent as View)
        }
    }

    private fun save() {
        TaskExecutor.hideKeyboard(currentFocus)
        // On failed validation nothing is saved and the activity stays open.
        if (applyFormData(entity)) {
            saveEntity(entity)
            val intent = Intent()
            // The caller reads the entity back under entityKey, as onActivityResult below does for
            // a new category.
            intent.putExtra(IntentKeys.instance.entityKey, entity as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    protected fun scrollToView(view: View) {
        scrollView?.let { sv ->
            val ty = getTopOffset(view)
            // Leaves a gap of twice the action bar height above the field and clamps at 0; for
            // example, offset 500 with a 56 px bar scrolls to 388, and offset 80 scrolls to 0. It
            // assumes a support action bar is present.
            sv.smoothScrollTo(0, Math.max(ty - supportActionBar?.height!! * 2, 0))
        }
        view.requestFocus()
    }

    fun initCategoriesSpinner(showNoParent: Boolean = false, showAddItem: Boolean = false) {
        val spinner = findViewById<View>(R.id.edit_category) as NDSpinner

        // categories is open, so a subclass can narrow the list; EditCategoryActivity removes the
        // category being edited.
        spinner.adapter = CategoriesAdapter(this, categories, showNoParent, showAddItem)

        if (showAddItem) {
            // The listener is only needed when the last row is the add item; lastPosition
            // remembers the last real category so the spinner can return to it.
            spinner.onItemSelectedListener = object : SpinnerSelectionTracker() {
                private var lastPosition = -1

                init {
                    // With this flag set, the next onItemSelected call takes the reset branch, so
                    // it neither opens the category screen nor records lastPosition.
                    markSelectedByUser()
                }

                override fun onItemSelected(parent: AdapterView<*>, view1: View?, position: Int, id: Long) {
                    if (isSelectedByUser) {
                        resetSelection()
                    } else {
                        val adapter = parent.adapter
                        // The last item opens the new category screen
                        if (position == adapter.count - 1) {
                            val intent = Intent(this@AbstractEditActivity, EditCategoryActivity::class.java)
                            // The new category comes back through onActivityResult under
                            // completeRequestCode.
                            startActivityForResult(intent, IntentKeys.instance.completeRequestCode)
                            // If no real category was picked before, the spinner stays on the add
                            // row.
                            if (lastPosition != -1) {
                                (findViewById<View>(R.id.edit_category) as NDSpinner).setSelection(lastPosition)
                            }
                        } else {
                            lastPosition = position
                        }
                    }
                }
            }
        }
    }

    fun initProfileSpinner() {
        val spinner = findViewById<View>(R.id.edit_profile) as NDSpinner

        spinner.adapter = ProfileSpinnerAdapter(this, DatabaseManager.INSTANCE.helper.profiles)

        // Only new entities get the current profile preselected; subclasses select the stored
        // profile for existing ones.
        if (entity.isNew) {
            ViewUtils.instance.selectItemById(findViewById<View>(R.id.edit_profile) as NDSpinner, Prefs.INSTANCE.getCurrentProfile(this))
        }
    }

    open fun canDelete(entity: T): Boolean {
        // An unsaved entity has nothing to delete, so the menu hides the delete item.
        return !entity.isNew
    }


    protected open fun saveEntity(entity: T) {
        val helper = DatabaseManager.INSTANCE.helper
        helper.saveEntity(entity, entityClass)
    }

    protected open fun deleteEntity() {
        val helper = DatabaseManager.INSTANCE.helper
        helper.deleteEntity(entity, entityClass)
    }

    override fun initViews() {
        showEntity(entity)
    }

    fun validateCategory(): Boolean {
        val spinner = findViewById<View>(R.id.edit_category) as NDSpinner
        val item = spinner.selectedItem as CategoriesAdapter.CategorySection
        // An id of -1 marks the entry that stands for no category; the error goes on the selected
        // row's text view.
        if (item.category.id == -1L) {
            val tv = spinner.selectedView.findViewById<View>(android.R.id.text1) as TextView
            tv.error = getString(R.string.error_field_required)
            scrollToView(spinner)
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data1: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data1 != null) {
                // Only the category screen's result is handled; the spinner is rebuilt so the new
                // category is in its list before it is selected.
                if (requestCode == IntentKeys.instance.completeRequestCode) {
                    val newCategory = data1.getSerializableExtra(IntentKeys.instance.entityKey) as Category
                    initCategoriesSpinner(false, true)
                    val spinner = findViewById<View>(R.id.edit_category) as NDSpinner
                    ViewUtils.instance.selectItem(spinner, newCategory)
                }
            }
        }
    }

    fun validateTitle(): Boolean {
        val view = findViewById<View>(R.id.edit_title) as EditText
        // isBlank treats whitespace-only input as empty.
        if (view.text.isBlank()) {
            view.error = getString(R.string.error_field_required)
            scrollToView(view)
            return false
        } else {
            return true
        }
    }

    override fun onBackPressed() {
        TaskExecutor.hideKeyboard(currentFocus)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val entityExtra = intent.getSerializableExtra(IntentKeys.instance.entityKey) as? Entity
        // When the extra is missing or not an Entity, a fresh instance is built through
        // entityClass's no-argument constructor.
        entity = entityExtra as? T ?: entityClass.newInstance() as T

        super.onCreate(savedInstanceState)

        supportActionBar?.setTitle(if (entity.isNew) newTitleRes else editTitleRes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        scrollView = findViewById<View>(R.id.edit_root) as ScrollView?
        scrollView?.requestFocus()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.edit, menu)

        // Visibility follows canDelete, so new entities get no delete item.
        menu!!.findItem(R.id.edit_delete).isVisible = canDelete(entity)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit_delete -> {
                AlertDialog.Builder(this)
                        .setMessage(deleteMessage)
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .setPositiveButton(R.string.common_delete) { dialog, which ->
                            deleteEntity()
                            // The next alarm is recomputed after removal, as saving an event also
                            // does.
                            AlarmScheduler().scheduleNext(this)
                            // No data is attached here, so the caller gets RESULT_OK without an
                            // entity extra.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        .show()
                return true
            }
            R.id.edit_save -> {
                save()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
