/*
 * Pages through all notes of one profile, opening at the note whose id came in the intent. The
 * action-bar title follows the visible page. selectedPosition tracks page changes so that
 * replaceNote can put an edited note into the same slot of the list given to the pager adapter.
 * Leaving by back or up returns the pager's current position to the caller as a result extra.
 */
package com.meldaro.diaries.ui.activities.notes

import android.app.Activity
import android.content.Intent
import com.meldaro.diaries.adapters.notes.NotesPagerAdapter
import com.meldaro.diaries.components.other.PageChangeAdapter
import com.meldaro.diaries.db.DatabaseManager
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.pets.R
import com.meldaro.diaries.ui.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_notes_view.*

class NoteActivity : BaseActivity() {

    private var profileId: Long = 0
    // Index into notesList where the pager opens; it is 0 when the note id is absent or not found
    // in the list.
    private var initialPosition: Int = 0
    private var selectedPosition: Int = 0
    private lateinit var notesList: MutableList<Note>

    override fun getLayoutId(): Int = R.layout.activity_notes_view

    override fun initViews() {
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra gives -1.
        profileId = intent.getLongExtra("com.meldaro.diaries.profile_id", -1)

        notesList = DatabaseManager.INSTANCE.helper.getAllNotesForProfile(profileId).toMutableList()

        val noteId = intent.getLongExtra("com.meldaro.diaries.note_id", -1)
        initialPosition = 0
        if (noteId != -1L) {
            // For example, with note ids 4, 9 and 12 and a note_id of 9, the index is 1. A note_id
            // of 20 gives -1, and the pager stays at 0.
            val index = notesList.indexOfFirst { noteId == it.id }
            if (index != -1) initialPosition = index
        }
        selectedPosition = initialPosition

        activity_note_view_pager.adapter = NotesPagerAdapter(supportFragmentManager, notesList)
        // Passing false skips the scroll animation, so the pager opens directly on the chosen
        // note.
        activity_note_view_pager.setCurrentItem(initialPosition, false)

        val actionBar = this.supportActionBar
        actionBar!!.setTitle(notesList[initialPosition].title)

        activity_note_view_pager.addOnPageChangeListener(object : PageChangeAdapter() {
            override fun onPageSelected(position: Int) {
                val actionBar = this@NoteActivity.supportActionBar
                actionBar!!.setTitle(notesList[position].title)
                // Kept in step here because replaceNote writes to this index.
                selectedPosition = position
            }
        })
    }

    // Routes the up action through onBackPressed, so both exits return the position result.
    fun onUpPressed() {
        onBackPressed()
    }

    override fun onBackPressed() {
        val result = Intent()
        // The current item is sent back so the caller can scroll to the note that was last shown.
        result.putExtra(NOTE_POSITION_EXTRA_ARG, activity_note_view_pager.currentItem)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun replaceNote(note: Note) {
        // Removing and then inserting at the same index keeps the list's size and order, so no
        // other position shifts.
        notesList.removeAt(selectedPosition)
        notesList.add(selectedPosition, note)

        val actionBar = this.supportActionBar
        actionBar!!.setTitle(notesList[selectedPosition].title)
    }

    companion object {
        @JvmField
        val NOTE_POSITION_EXTRA_ARG = "com.meldaro.diaries.note_position"
    }
}
