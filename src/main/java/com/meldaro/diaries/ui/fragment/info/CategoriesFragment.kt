/*
 * Shows the stored categories in a list with a progress bar and an empty-state view, and offers an
 * add action that opens the category editor. setupViews wires the views, creates the adapter
 * through createAdapter and starts the first load, and refresh runs the same load again.
 * Subclasses can replace the adapter, the loader and the add action. loadCategories casts the
 * list's adapter back to CategoriesAdapter, so a subclass that replaces createAdapter must also
 * replace loadCategories.
 */
package com.meldaro.diaries.ui.fragment.info

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.meldaro.diaries.R
import com.meldaro.diaries.components.adapters.CategoriesAdapter
import com.meldaro.diaries.components.callbacks.Refreshable
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity
import com.meldaro.diaries.ui.fragment.BaseFragment

import kotlinx.android.synthetic.main.fragment_list.*

open class CategoriesFragment : BaseFragment(), Refreshable {

    override fun getCount(): Int {
        return R.string.navigation_menu_categories
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_list
    }

    override fun setupViews() {
        setHasOptionsMenu(true)

        recycler_view.setProgressBar(progress_bar)
        recycler_view.setEmptyView(empty_view)
        empty_view_text.setText(R.string.categories_list_empty)
        empty_view_image.setImageResource(R.drawable.empty_list_category)

        val adapter = createAdapter()
        recycler_view.setAdapter(adapter)

        // This runs after the adapter is attached, because the load reads the adapter back from
        // recycler_view.
        loadCategories()
    }

    protected open fun createAdapter(): RecyclerView.Adapter<*> {
        return CategoriesAdapter(context!!)
    }

    protected open fun loadCategories() {
        // The work is posted to the handler, so the query and setItems run later, not inside
        // setupViews or refresh.
        handler.post {
            val adapter = recycler_view.getAdapter() as CategoriesAdapter
            adapter.setItems(DatabaseManager.INSTANCE.helper.categories)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The add item is inflated only while this fragment is visible.
        if (isVisible) {
            inflater?.inflate(R.menu.add, menu)
        }
    }

    protected open fun openEditCategory() {
        val intent = Intent(context, EditCategoryActivity::class.java)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.edit_add -> {
                openEditCategory()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun refresh() {
        loadCategories()
    }
}
