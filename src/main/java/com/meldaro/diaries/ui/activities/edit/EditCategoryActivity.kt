/*
 * Edits a category's name, comment and optional parent. The parent is chosen from a spinner that
 * has a no-parent entry and leaves out the category itself. On save the title is validated and the
 * -1 entry is mapped to a null parent. Deletion goes through deleteCategory, and the confirmation
 * text lists how many active reminders and events are linked to the category.
 */
package com.meldaro.diaries.ui.activities.edit

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.CategoriesAdapter
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.ui.views.NDSpinner
import com.meldaro.diaries.util.ViewUtils

class EditCategoryActivity : AbstractEditActivity<Category>() {
    override fun getLayoutId(): Int =
        R.layout.activity_edit_category

    override val entityClass: Class<Category>
        get() = Category::class.java

    override val newTitleRes: Int
        get() = R.string.activity_category_new

    override val editTitleRes: Int
        get() = R.string.activity_category_edit

    override val deleteMessage: String
        get() {
            var msg = getString(R.string.delete_warning_associated)
            val remindersCount = DatabaseManager.INSTANCE.helper.countActiveRemindersForCategory(entity.id)
            val eventsCount = DatabaseManager.INSTANCE.helper.countEventsForCategory(entity.id)
            // When both counts are nonzero an extra newline follows the warning. With 2 reminders
            // and 3 events, the text is the warning, an empty line and then two count lines; with
            // only one nonzero count there is no empty line.
            if (remindersCount != 0L && eventsCount != 0L) {
                msg += "\n"
            }
            if (remindersCount != 0L) {
                msg += "\n" + getString(R.string.reminders_remain) + ": " + remindersCount
            }
            if (eventsCount != 0L) {
                msg += "\n" + getString(R.string.events_remain) + ": " + eventsCount
            }
            return msg
        }

    // A category cannot be its own parent
    override val categories: List<Category>
        get() = super.categories.filter { it.id != entity.id }

    fun showCategory(category: Category) {
        // The no-parent entry is shown but no add item, so this screen installs no selection
        // listener and cannot open another category screen.
        initCategoriesSpinner(showNoParent = true)

        (findViewById<View>(R.id.edit_category_title) as TextView).setText(R.string.edit_category_parent_title)

        (findViewById<View>(R.id.edit_title) as EditText).setSingleLine(true)

        // A new category keeps empty fields and the spinner's default selection.
        if (!category.isNew) {
            val et = findViewById<View>(R.id.edit_title) as EditText
            ViewUtils.instance.setTextKeepHint(et, category.name)
            (findViewById<View>(R.id.edit_comment) as EditText).let { et -> ViewUtils.instance.setTextKeepHint(et, category.comment) }
            val spinner = findViewById<View>(R.id.edit_category) as NDSpinner
            ViewUtils.instance.selectItem(spinner, category.parent)
        }
    }

    fun applyCategory(category: Category): Boolean {
        if (!validateTitle()) {
            return false
        }
        val et = findViewById<View>(R.id.edit_title) as EditText
        category.name = et.text.toString()

        val spinner = findViewById<View>(R.id.edit_category) as NDSpinner
        val item = spinner.selectedItem as CategoriesAdapter.CategorySection

        // The -1 entry stands for no parent, so it is stored as null rather than as a category.
        category.parent = if (item.category.id == -1L) null else item.category

        (findViewById<View>(R.id.edit_comment) as EditText).let { et -> category.comment = et.text.toString() }

        return true
    }

    override fun applyFormData(entity: Category) = applyCategory(entity)

    override fun showEntity(entity: Category) = showCategory(entity)

    /**
     * Uses the helper's category-specific delete rather than the generic deleteEntity path.
     */
    override fun deleteEntity() {
        val helper = DatabaseManager.INSTANCE.helper
        helper.deleteCategory(entity)
    }


}
