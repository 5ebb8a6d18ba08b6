/*
 * Shows a note's photos full screen in a pager. The Note arrives serialized in the intent, and
 * each photo path is built from the app data directory, the note id and a fixed file name per
 * slot. A slot is shown only if its field on the note is non-null and its file exists. The page
 * indicator appears only when there is more than one photo.
 */
package com.meldaro.diaries.ui.activities.notes

import android.os.Bundle
import android.view.View
import android.support.v7.app.AppCompatActivity
import com.meldaro.diaries.adapters.notes.NotePhotoPagerAdapter
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.pets.R
import kotlinx.android.synthetic.main.activity_note_photo.*
import java.io.File

class NotePhotoActivity : AppCompatActivity() {

    private lateinit var entity: Note
    private var startPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_photo)

        entity = intent.getSerializableExtra("com.meldaro.diaries.note") as Note
        // The start position indexes the filtered photo list built below, not the slot number.
        startPosition = intent.getIntExtra("com.meldaro.diaries.note_photo_position", 0)

        val photos = ArrayList<String>()
        photos.clear()

        // Photos live under the data directory in notes/<note id>/, named photo1.jpg to photo4.jpg
        // by slot.
        val directory = applicationInfo.dataDir + File.separator + "notes" + File.separator + entity.id + File.separator

        // Slots are checked in order 1 to 4, and skipped slots shift later photos down. With only
        // slots 2 and 4 present the list is [photo2, photo4], and position 1 shows photo4.
        if (entity.photoFirst != null) {
            val file = File(directory + "photo1.jpg")
            if (file.exists())
                photos.add(file.path)
        }
        if (entity.photoSecond != null) {
            val file = File(directory + "photo2.jpg")
            if (file.exists())
                photos.add(file.path)
        }
        if (entity.photoThird != null) {
            val file = File(directory + "photo3.jpg")
            if (file.exists())
                photos.add(file.path)
        }

        if (entity.photoFourth != null) {
            val file = File(directory + "photo4.jpg")
            if (file.exists())
                photos.add(file.path)
        }

        iv_note_photo_back_action.setOnClickListener { finish() }

        note_photo_view_pager.adapter = NotePhotoPagerAdapter(this, photos)
        note_photo_view_pager.setCurrentItem(startPosition, false)
        indicator.setViewPager(note_photo_view_pager)
        // A single photo, or none, hides the indicator entirely rather than showing one dot.
        indicator.visibility = if (photos.size > 1) View.VISIBLE else View.GONE
    }
}
