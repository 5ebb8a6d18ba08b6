/*
 * Shows a bottom-sheet grid of avatar names read from a string array, with a camera entry placed
 * first, and reports the tapped name to a listener. bindContentView builds an AvatarAdapter over a
 * copy of the array, and each cell looks up its image by name. A tap dismisses the sheet and then
 * passes the name to the listener through notifySelection. setListener has to be called before a
 * tap, or the selection is dropped.
 */
package com.meldaro.diaries.ui.behavior

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.meldaro.diaries.R
import com.meldaro.diaries.components.callbacks.ItemClickListener
import com.meldaro.diaries.util.TaskExecutor

internal class AvatarPickerDialog : BaseBottomSheetDialog(), ItemClickListener<String> {

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_avatar

    override fun bindContentView(view: View) {
        // The cast requires the root of bottom_sheet_avatar to be a RecyclerView; any other root
        // throws ClassCastException here.
        with(view as RecyclerView) {
            layoutManager = GridLayoutManager(this@AvatarPickerDialog.context, 3)
            // The array is copied into an ArrayList because the adapter's init inserts into it,
            // which a read-only list would not allow.
            adapter =
                AvatarAdapter(ArrayList(this@AvatarPickerDialog.resources.getStringArray(R.array.profile_avatars).toList()), this@AvatarPickerDialog)
        }
    }

    override fun setListener(listener: ItemClickListener.ItemListener<String>) {
        this.listener = listener
    }

    class AvatarAdapter(
        private val avatars: ArrayList<String>,
        private val dialog: AvatarPickerDialog
    ) : RecyclerView.Adapter<AvatarViewHolder>() {

        /**
         * Every array entry shifts down by one, so array index 0 is shown at position 1 and
         * getItemCount is the array size plus one.
         */
        init {
            // The camera entry always comes first
            avatars.add(0, "ava_camera.png")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
            // With a null parent, the layout_ attributes on the root of item_avatar are not
            // applied when it is inflated.
            val avatarView = View.inflate(parent.context, R.layout.item_avatar, null)
            return AvatarViewHolder(avatarView)
        }

        override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
            val item = avatars[position]
            holder.avatarView.setImageResource(TaskExecutor.getDrawableId(holder.itemView.context, item))
            holder.itemView.setOnClickListener {
                // dismiss() runs before the selection is reported.
                dialog.dismiss()
                dialog.notifySelection(item)
            }
        }

        override fun getItemCount(): Int = avatars.size
    }

    class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val avatarView: ImageView

        init {
            avatarView = itemView.findViewById<View>(R.id.item_avatar) as ImageView
        }
    }

    /**
     * This stays null until setListener runs, and while it is null notifySelection does nothing.
     */
    private var listener: ItemClickListener.ItemListener<String>? = null

    private fun notifySelection(item: String) {
        listener?.onItemSelected(item)
    }

}
