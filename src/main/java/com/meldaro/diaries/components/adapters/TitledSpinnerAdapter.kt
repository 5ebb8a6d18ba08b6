/*
 * An ArrayAdapter for spinners that shows each TitledItem through titleOf, which subclasses can
 * override, and reports its itemId as the row id. The closed spinner and the drop-down share the
 * spinner_drop_down layout. getView also sets the default text size in pixels and clears the
 * padding.
 */
package com.meldaro.diaries.components.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.TitledItem

open class TitledSpinnerAdapter<T : TitledItem>(context: Context, objects: List<T>, private val hasHint: Boolean = false) : ArrayAdapter<T>(context, android.R.layout.simple_spinner_dropdown_item, objects) {

    open fun titleOf(item: T): String {
        return item.title
    }

    override fun getCount(): Int {
        // With hasHint the last object is left out of the count: 4 objects give 3, so the
        // drop-down lists positions 0 to 2; an empty list stays at 0 rather than going to -1.
        return if (hasHint && super.getCount() > 0) super.getCount() - 1 else super.getCount()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)

        val text = view.findViewById<View>(android.R.id.text1) as TextView
        text.text = titleOf(getItem(position)!!)
        return view
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)!!
        return item.itemId
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)

        val text = view.findViewById<View>(android.R.id.text1) as TextView
        text.text = titleOf(getItem(position)!!)
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.default_text_size))
        view.setPadding(0, 0, 0, 0)
        return view
    }
}
