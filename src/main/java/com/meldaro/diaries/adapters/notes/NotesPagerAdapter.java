/*
 * Pages through notes with fragments. getItem builds a NotePageFragment and puts that position's
 * note in its arguments under the entity key. The fragment's onCreateView reads the note back,
 * sets the title and fills up to four photo slots from the note's folder. getCount reads the
 * referenced list's size on each call.
 */
package com.meldaro.diaries.adapters.notes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.entities.Note;
import com.meldaro.diaries.util.TaskExecutor;
import com.meldaro.diaries.util.constants.IntentKeys;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * One page per note: its title and its photos. Holds the caller's list by reference.
 */
public final class NotesPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Note> notes;

    public NotesPagerAdapter(FragmentManager fragmentManager, List<Note> notes) {
        super(fragmentManager);
        this.notes = notes;
    }

    @Override
    public Fragment getItem(int position) {
        NotePageFragment fragment = new NotePageFragment();
        // The note travels in the arguments rather than in a field, so a fragment that the state
        // adapter recreates from saved state still finds it.
        fragment.setArguments(TaskExecutor.INSTANCE.createBundle(IntentKeys.instance.getEntityKey(), notes.get(position)));
        return fragment;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    /**
     * Shows the note from its arguments in item_note_page. A photo slot shows only when its field
     * is set and its file exists under dataDir/notes/<note id>/; with no photo the row is hidden.
     */
    public static final class NotePageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_note_page, container, false);
            // Expects the arguments set by getItem; a fragment made any other way has none, and
            // this line throws.
            Note note = (Note) getArguments().getSerializable(IntentKeys.instance.getEntityKey());

            ((TextView) view.findViewById(R.id.note_page_title)).setText(note.getTitle());

            // For note id 7 this gives <dataDir>/notes/7/, to which photo1.jpg to photo4.jpg are
            // appended below.
            String directory = inflater.getContext().getApplicationInfo().dataDir + File.separator + "notes"
                    + File.separator + note.getId() + File.separator;
            // photos and photoViews are parallel: slot i pairs the i-th photo field with the i-th
            // ImageView and the file photo(i+1).jpg.
            String[] photos = {note.getPhotoFirst(), note.getPhotoSecond(), note.getPhotoThird(), note.getPhotoFourth()};
            int[] photoViews = {R.id.note_page_photo_1, R.id.note_page_photo_2, R.id.note_page_photo_3, R.id.note_page_photo_4};
            boolean anyShown = false;
            for (int i = 0; i < photos.length; i++) {
                ImageView photoView = (ImageView) view.findViewById(photoViews[i]);
                File file = new File(directory + "photo" + (i + 1) + ".jpg");
                // The field value is only tested for null; the file to load comes from the slot
                // number, and a missing file hides the slot too.
                if (photos[i] != null && file.exists()) {
                    Picasso.with(inflater.getContext()).load(file).into(photoView);
                    anyShown = true;
                } else {
                    photoView.setVisibility(View.GONE);
                }
            }
            if (!anyShown) {
                view.findViewById(R.id.note_page_photos).setVisibility(View.GONE);
            }
            return view;
        }
    }
}
