/*
 * Builds one flat list of categories in tree order and serves it both to a RecyclerView, through
 * GroupAdapter, and to a Spinner, through SpinnerAdapter. setItems clears the list and rebuilds
 * it, with optional label rows placed first and last. Each category becomes a Section holding one
 * CategorySection, so a position means the same row in both roles. Tapping a recycler row opens
 * EditCategoryActivity for that category.
 */
package com.meldaro.diaries.components.adapters

import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.util.constants.IntentKeys
import com.meldaro.diaries.util.Logger
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.Section
import com.xwray.groupie.ViewHolder

open class CategoriesAdapter @JvmOverloads constructor(
        private val context: Context,
        items: List<Category> = ArrayList(),
        private var showNoParent: Boolean = false,
        private var showAddItem: Boolean = false)

    : GroupAdapter<ViewHolder>(), SpinnerAdapter {

    init {
        // Constructor properties are assigned before init runs, so the first build already sees
        // the passed showNoParent and showAddItem.
        setItems(items)
    }

    /**
     * Open so subclasses can supply other text for the leading row that setItems adds when
     * showNoParent is set.
     */
    protected open val noParentLabel: String
        get() = context.getString(R.string.edit_category_no_parent)

    /**
     * Passing category.id as the item id is what getItemId later returns for this row.
     */
    class CategorySection(val category: Category) : Item<ViewHolder>(category.id) {

        override fun getLayout(): Int {
            return R.layout.item_category
        }

        override fun bind(viewHolder: ViewHolder, position: Int) {
            val title = viewHolder.itemView.findViewById<TextView>(R.id.category_title)
            title!!.text = category.nameWithPaddings
            viewHolder.itemView.setOnClickListener {
                val context = viewHolder.itemView.context
                val intent = Intent(context, EditCategoryActivity::class.java)
                // The category object itself is sent to the editor under entityKey.
                intent.putExtra(IntentKeys.instance.entityKey, category)
                viewHolder.itemView.context.startActivity(intent)
            }
        }
    }

    private fun createSection(category: Category): Section {
        val section = Section()
        section.add(CategorySection(category))
        return section
    }

    private fun getDisplayName(category: Category, withPaddings: Boolean): String {
        // name!! throws if the category has no name.
        return if (withPaddings) category.nameWithPaddings else category.name!!
    }

    // Adds a section for every child of the given category, depth first.
    private fun addChildSections(category: Category?, list: List<Category>) {
        // With category null, this keeps categories whose parent is null or whose parent's id is
        // null. Recursing right after each child gives depth-first order: A, B with parent A, C
        // with parent B, and root D come out as A, B, C, D. A category whose parent isn't in the
        // list is never added.
        val childCategories = list.filter { it.parent?.id == category?.id }
        for (subcategory in childCategories) {
            add(createSection(subcategory))
            addChildSections(subcategory, list)
        }
    }

    fun setItems(newItems: List<Category>) {
        // Without clear, each call would append a second copy of the rows.
        clear()

        if (showNoParent) {
            val label = "- " + noParentLabel + " -"
            // A Category made from the label alone fills position 0.
            add(createSection(Category(label)))
        }

        if (!newItems.isEmpty()) {
            addChildSections(null, newItems)
        }


        if (showAddItem) {
            val addLabel = "- " + context.getString(R.string.edit_add_category) + " -"
            // The add row is always last, after every category.
            add(createSection(Category(addLabel)))
        }
    }

    override fun getCount(): Int {
        // Each section holds one item, so this counts rows.
        return itemCount
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        Logger.INSTANCE.log("--- getDropDownView $position")
        var viewHolder = convertView
        if (viewHolder == null) {
            viewHolder = LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        }
        val text = viewHolder!!.findViewById<TextView>(android.R.id.text1)!!
        // The cast holds because every row in this adapter is a CategorySection.
        val section = getItem(position) as CategorySection
        text.text = getDisplayName(section.category, true)

        val text2 = viewHolder.findViewById<TextView>(android.R.id.text1)!!
        // Drop-down text is drawn in black.
        text2.setTextColor(Color.BLACK)

        return viewHolder
    }

    override fun getItem(position: Int): Item<*> {
        return super.getItem(position)
    }

    override fun getItemId(position: Int): Long {
        // Comes from the Item id, which is the category id given to CategorySection.
        return getItem(position).getId()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var viewHolder = view
        if (viewHolder == null) {
            viewHolder = LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        }
        val text = viewHolder!!.findViewById<TextView>(android.R.id.text1)!!
        val section = getItem(position) as CategorySection
        text.text = getDisplayName(section.category, false)
        // The closed spinner shows the plain name at the default text size with no padding, unlike
        // the drop-down rows.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.default_text_size))
        viewHolder.setPadding(0, 0, 0, 0)

        return viewHolder
    }

    override fun getViewTypeCount(): Int {
        // getView and getDropDownView both inflate spinner_drop_down, so one view type fits.
        return 1
    }

    override fun isEmpty(): Boolean {
        return count == 0
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {

    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {

    }
}
