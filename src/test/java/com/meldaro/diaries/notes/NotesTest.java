/*
 * Robolectric tests that start NoteActivity and NotePhotoActivity directly with their intent
 * extras, seeding data through DatabaseManager and writing photo files under the app's data
 * directory. note() stores a note with chosen photo fields set, and photoFile() writes the
 * matching file separately. Tests can therefore make fields and files disagree and check that a
 * photo is shown or paged only when both exist. Pages are found by title among the pager's created
 * children. idle() advances the main looper clock by 500 ms so pager and fragment work finishes
 * before the assertions.
 */
package com.meldaro.diaries.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.db.DatabaseHelper;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Note;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.ui.activities.notes.NoteActivity;
import com.meldaro.diaries.ui.activities.notes.NotePhotoActivity;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Issue 10: NoteActivity and NotePhotoActivity started on their own with their extras. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static DatabaseHelper db() {
        return DatabaseManager.INSTANCE.getHelper();
    }

    private static void idle() {
        // Unlike a plain idle, idleFor moves the clock forward 500 ms, so tasks posted with a
        // delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A stored note whose photo fields are set for the given slots (1-4). */
    private static Note note(Profile profile, String title, int... slots) {
        // Slots outside 1 to 4 are ignored, and each slot sets the fixed name photoN.jpg. The note
        // is saved so that it has an id for photoFile and the intent extras.
        Note note = new Note();
        note.setTitle(title);
        note.setProfile(profile);
        for (int slot : slots) {
            if (slot == 1) note.setPhotoFirst("photo1.jpg");
            if (slot == 2) note.setPhotoSecond("photo2.jpg");
            if (slot == 3) note.setPhotoThird("photo3.jpg");
            if (slot == 4) note.setPhotoFourth("photo4.jpg");
        }
        db().saveEntity(note, Note.class);
        return note;
    }

    /** Writes dataDir/notes/<note id>/photo<slot>.jpg. */
    private void photoFile(Note note, int slot) throws IOException {
        // Writes dataDir/notes/<id>/photo<slot>.jpg. The mkdirs result is ignored, so an existing
        // directory is fine. The three bytes only make the file exist.
        File dir = new File(app.getApplicationInfo().dataDir, "notes" + File.separator + note.getId());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + slot + ".jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /**
     * Counts how many of the four photo views on a page are VISIBLE.
     */
    private static int visiblePhotos(View page) {
        int count = 0;
        for (int id : new int[]{R.id.note_page_photo_1, R.id.note_page_photo_2, R.id.note_page_photo_3, R.id.note_page_photo_4}) {
            if (page.findViewById(id).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    private static View page(ViewPager pager, String title) {
        // The ViewPager's children are only the pages created so far (the current one and its
        // neighbours), not every adapter item. A title outside that set throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (title.contentEquals(((TextView) child.findViewById(R.id.note_page_title)).getText())) return child;
        }
        throw new AssertionError("no page for " + title);
    }

    @Test
    public void noteActivityPagesTheProfilesNotesFromTheChosenOneAndReturnsThePosition() throws IOException {
        Profile profile = db().getFirstProfile();
        // A note stored under another profile must not be paged, which is why the adapter count
        // below is 2 and not 3.
        Profile other = new Profile("Rex", null);
        db().saveEntity(other, Profile.class);
        Note first = note(profile, "Vaccination", 1, 2);
        note(other, "Not mine");
        Note second = note(profile, "Diet");
        photoFile(first, 1);

        Intent intent = new Intent(app, NoteActivity.class)
                .putExtra("com.meldaro.diaries.profile_id", profile.getId())
                .putExtra("com.meldaro.diaries.note_id", second.getId());
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_note_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The profile's notes are paged as Vaccination then Diet, so the note id of Diet opens at
        // position 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Diet", activity.getSupportActionBar().getTitle().toString());
        View diet = page(pager, "Diet");
        // Diet has no photo fields, so its whole photo area is GONE, not just the individual
        // views.
        assertEquals(View.GONE, diet.findViewById(R.id.note_page_photos).getVisibility());
        // replacing the note on screen swaps that note, not the first one
        Note edited = new Note();
        edited.setTitle("Diet and walks");
        // Only the note on the current page is swapped. Adapter item 0 still carries Vaccination
        // in its arguments.
        activity.replaceNote(edited);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals("Vaccination", ((Note) page.getArguments().getSerializable(IntentKeys.instance.getEntityKey())).getTitle());

        // Jumps without smooth scrolling; the action bar title follows the page shown.
        pager.setCurrentItem(0, false);
        idle();
        assertEquals("Vaccination", activity.getSupportActionBar().getTitle().toString());
        // Photo 2 is set but its file is missing: only photo 1 shows.
        assertEquals(1, visiblePhotos(page(pager, "Vaccination")));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Back returns RESULT_OK with the current position as an extra. The -1 default tells a
        // missing extra apart from position 0.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra(NoteActivity.NOTE_POSITION_EXTRA_ARG, -1));
    }

    @Test
    public void noteActivityWithoutANoteIdOpensTheFirstNote() {
        Profile profile = db().getFirstProfile();
        note(profile, "Vaccination");
        note(profile, "Diet");
        // With no note id extra, the pager opens at position 0, the first of the profile's notes.
        Intent intent = new Intent(app, NoteActivity.class).putExtra("com.meldaro.diaries.profile_id", profile.getId());
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        idle();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.activity_note_view_pager)).getCurrentItem());
        assertEquals("Vaccination", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void notePhotoActivityPagesThePhotosWhoseFieldAndFileExist() throws IOException {
        // Fields are set for slots 1 to 3 and files exist for 1, 3 and 4. Only slots 1 and 3 have
        // both, so two photos are paged, and position 1 opens the slot 3 photo.
        Note note = note(db().getFirstProfile(), "Vaccination", 1, 2, 3);
        photoFile(note, 1);
        photoFile(note, 3);
        photoFile(note, 4); // file without its field: not listed

        Intent intent = new Intent(app, NotePhotoActivity.class)
                .putExtra("com.meldaro.diaries.note", note)
                .putExtra("com.meldaro.diaries.note_photo_position", 1);
        NotePhotoActivity activity = Robolectric.buildActivity(NotePhotoActivity.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.note_photo_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The page indicator is shown because there is more than one photo.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());

        // The back action view finishes the photo activity.
        activity.findViewById(R.id.iv_note_photo_back_action).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notePhotoActivityWithOnePhotoHidesTheIndicatorAndStartsAtTheFirst() throws IOException {
        Note note = note(db().getFirstProfile(), "Diet", 2);
        photoFile(note, 2);
        // Without a position extra the pager opens at 0. A single photo hides the indicator.
        Intent intent = new Intent(app, NotePhotoActivity.class).putExtra("com.meldaro.diaries.note", note);
        NotePhotoActivity activity = Robolectric.buildActivity(NotePhotoActivity.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.note_photo_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.indicator).getVisibility());
    }
}
