/*
 * Robolectric tests for the category screens, run against the app's database through the Screens
 * helpers: the categories list inside the main activity, the category editor, category deletion,
 * and the profile and category spinners on the event editor. Each test seeds rows straight into
 * the database, starts a screen, and acts on it with clicks, menu items, spinner selections or
 * delivered results. It then checks adapter rows, the intents the screen started, or rows read
 * back by id. Screens helpers idle the main looper after each step, so posted work has run before
 * an assertion reads the UI.
 */
package com.meldaro.diaries.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.meldaro.diaries.profiles.Screens.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.adapters.CategoriesAdapter;
import com.meldaro.diaries.components.adapters.ProfileSpinnerAdapter;
import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity;
import com.meldaro.diaries.ui.activities.edit.EditEventActivity;
import com.meldaro.diaries.ui.fragment.info.CategoriesFragment;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Issue 7: the categories list, the category editor and delete, the edit screens' spinners. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Application context, used to resolve the string resources the expected texts are built from.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Supplies the extra name under which entities travel in intents, the same key Screens.start
     * uses.
     */
    private final IntentKeys keys = IntentKeys.instance;

    /**
     * Both the list adapter and the spinner adapters hold CategorySection items, so this unwraps
     * the Category. It throws ClassCastException if the item at that position is of another type.
     */
    private static Category categoryAt(CategoriesAdapter adapter, int position) {
        return ((CategoriesAdapter.CategorySection) adapter.getItem(position)).getCategory();
    }

    // Job 3: the tree in order with indentation; tap edits; add creates; reload on resume.
    @Test
    public void categoriesListShowsTheTreeAndOpensTheEditor() {
        // startMain leaves CategoriesFragment on top, and the lookup by class name depends on
        // replaceFragment tagging it that way.
        ActivityController<MainActivity> controller = startMain(new CategoriesFragment());
        MainActivity main = controller.get();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(CategoriesFragment.class.getName());
        CategoriesAdapter adapter = (CategoriesAdapter) list(fragment).getAdapter();
        // Read once, before "Grooming" is added, so its size is the baseline for the count checked
        // at the end.
        List<Category> stored = db().getCategories();
        // Exactly one row per stored category, with no header or footer rows.
        assertEquals(stored.size(), adapter.getItemCount());
        int children = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Category item = categoryAt(adapter, i);
            // Root rows are skipped, so only child rows are checked for indentation and placement.
            if (item.getParent() == null) continue;
            children++;
            // The check only asks for a two-tab prefix, so deeper levels pass as long as they
            // start with at least that.
            assertTrue(item.getNameWithPaddings().startsWith("\t\t"));
            // Between a child and its parent only the parent's other descendants are listed.
            int j = i - 1;
            // Walks upward from the row just above the child until it reaches the parent's row,
            // and every row passed must lie in the parent's subtree. If the parent's row never
            // appears above the child, j drops below zero and the adapter lookup throws, which
            // fails the test.
            while (categoryAt(adapter, j).getId() != item.getParent().getId()) {
                assertTrue(isWithin(item.getParent(), categoryAt(adapter, j--)));
            }
        }
        // Keeps the loop from passing vacuously when the seeded data has no child categories.
        assertTrue(children > 0);

        // Row 1 is tapped, and the started intent must carry that row's category. Ids are compared
        // because the serialized extra is a separate object.
        list(fragment).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EditCategoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(categoryAt(adapter, 1).getId(), ((Category) open.getSerializableExtra(keys.getEntityKey())).getId());

        // The add action opens the same editor with no entity extra, which is create mode.
        shadowOf(main).clickMenuItem(R.id.edit_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditCategoryActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getSerializableExtra(keys.getEntityKey()));

        // The category is saved straight to the database rather than through the editor, so only
        // the pause/resume reload can raise the row count by one.
        category("Grooming", null);
        controller.pause().resume();
        idle();
        assertEquals(stored.size() + 1, list(fragment).getAdapter().getItemCount());
    }

    /** True when candidate is root itself or one of its descendants. */
    private static boolean isWithin(Category root, Category candidate) {
        // Follows the parent chain upward and compares ids rather than references, because loaded
        // copies are distinct objects. For Sprints, parent Running, parent Sport, with root Sport,
        // the ids checked are Sprints, Running, Sport, and the result is true. Reaching a category
        // with no parent returns false.
        for (Category c = candidate; c != null; c = c.getParent()) {
            if (c.getId() == root.getId()) return true;
        }
        return false;
    }

    // Job 4 with the "no parent" entry: blank name refused; parent and comment saved; self not offered.
    @Test
    public void categoryEditorSavesNameParentAndCommentAndHidesItself() {
        // A null entity adds no extra, so the editor opens for a new category.
        EditCategoryActivity activity = start(EditCategoryActivity.class, null);
        Spinner spinner = (Spinner) activity.findViewById(R.id.edit_category);
        CategoriesAdapter adapter = (CategoriesAdapter) spinner.getAdapter();
        // Position 0 is a synthetic "- no parent -" entry, which is why the count is one more than
        // the stored categories.
        assertEquals("- " + app.getString(R.string.edit_category_no_parent) + " -", categoryAt(adapter, 0).getName());
        assertEquals(db().getCategories().size() + 1, adapter.getCount());
        // Saving with an empty title sets the required-field error and leaves the activity open.
        save(activity);
        assertEquals(app.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.edit_title)).getError());
        assertFalse(activity.isFinishing());

        // Captured before selecting it: position 1 is the first real category.
        Category parent = categoryAt(adapter, 1);
        ((EditText) activity.findViewById(R.id.edit_title)).setText("Dentist");
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("twice a year");
        spinner.setSelection(1);
        save(activity);
        assertTrue(activity.isFinishing());
        // The result intent carries the saved category, and its id is then used to read the row
        // back. So saveEntity must have assigned an id to it.
        Category saved = (Category) shadowOf(activity).getResultIntent().getSerializableExtra(keys.getEntityKey());
        Category read = db().getEntity(Category.class, saved.getId());
        assertEquals("Dentist", read.getName());
        assertEquals("twice a year", read.getComment());
        assertEquals(parent.getId(), read.getParent().getId());

        // Reopened for editing: the spinner preselects the stored parent by item id, and the title
        // is filled in.
        EditCategoryActivity again = start(EditCategoryActivity.class, read);
        Spinner parents = (Spinner) again.findViewById(R.id.edit_category);
        assertEquals(parent.getId(), parents.getSelectedItemId());
        assertEquals("Dentist", ((EditText) again.findViewById(R.id.edit_title)).getText().toString());
        // Every item id is checked, the "no parent" entry included, so the category is never
        // offered as its own parent.
        for (int i = 0; i < parents.getAdapter().getCount(); i++) {
            assertTrue(parents.getAdapter().getItemId(i) != read.getId());
        }
    }

    // Job 4: delete warns with counts, removes its reminders and pending events, children move up.
    @Test
    public void deletingACategoryMovesItsChildrenUpToItsParent() {
        Profile profile = db().getFirstProfile();
        // A three-level chain, Sport > Running > Sprints. Running gets one reminder, two scheduled
        // events and one completed event.
        Category top = category("Sport", null);
        Category middle = category("Running", top);
        Category leaf = category("Sprints", middle);
        reminder(profile, middle);
        event(profile, middle, EventStatus.Scheduled);
        event(profile, middle, EventStatus.Scheduled);
        event(profile, middle, EventStatus.Completed);

        // warning(1, 2): the dialog counts the one reminder and only the two scheduled events, not
        // the completed one.
        assertEquals(warning(1, 2), confirmDelete(start(EditCategoryActivity.class, middle)));
        assertNull(db().getEntity(Category.class, middle.getId()));
        assertEquals(0, db().countActiveRemindersForCategory(middle.getId()));
        assertEquals(0, db().countEventsForCategory(middle.getId()));
        // Sprints is reattached to Sport, the deleted category's parent.
        assertEquals(top.getId(), db().getEntity(Category.class, leaf.getId()).getParent().getId());

        // Sport is re-read from the database because Sprints' row changed. Deleting a root leaves
        // its child with no parent.
        confirmDelete(start(EditCategoryActivity.class, db().getEntity(Category.class, top.getId())));
        assertNull(db().getEntity(Category.class, leaf.getId()).getParent());
        // A fresh adapter over the remaining categories must still give one row per category once
        // Sprints has become a root.
        CategoriesAdapter tree = new CategoriesAdapter(app, db().getCategories(), false, false);
        assertEquals(db().getCategories().size(), tree.getItemCount());
    }

    // Job 5: the event screen's spinners: profiles with avatar and name, "add category" last
    // opening the category screen, whose result is then selected.
    @Test
    public void editScreenSpinnersShowProfilesAndAddACategory() {
        // A second profile, so the profile spinner has a row at position 1.
        profile("Rex");
        EditEventActivity activity = start(EditEventActivity.class, null);
        Spinner profiles = (Spinner) activity.findViewById(R.id.edit_profile);
        assertTrue(profiles.getAdapter() instanceof ProfileSpinnerAdapter);
        // Position 1 is Rex, saved with a null avatar, yet its drop-down row still shows a
        // drawable.
        View row = profiles.getAdapter().getDropDownView(1, null, profiles);
        assertEquals("Rex", ((TextView) row.findViewById(R.id.profile_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.profile_avatar)).getDrawable());
        // The preselected item id equals the current profile id kept in Prefs.
        assertEquals(Prefs.INSTANCE.getCurrentProfile(app), profiles.getSelectedItemId());

        Spinner categories = (Spinner) activity.findViewById(R.id.edit_category);
        // The last spinner entry is a synthetic "- add category -" item.
        int last = categories.getAdapter().getCount() - 1;
        assertEquals("- " + app.getString(R.string.edit_add_category) + " -",
                categoryAt((CategoriesAdapter) categories.getAdapter(), last).getName());
        // A real entry is chosen first. Choosing the add entry then starts the editor and puts the
        // selection back on position 2, not on the action entry.
        categories.setSelection(2);
        idle();
        categories.setSelection(last);
        idle();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditCategoryActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(2, categories.getSelectedItemPosition());

        // Saved directly, then delivered as the editor's OK result. The spinner must list the new
        // category for its id to be selected afterwards.
        Category created = category("Training", null);
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra(keys.getEntityKey(), created));
        idle();
        assertEquals(created.getId(), ((Spinner) activity.findViewById(R.id.edit_category)).getSelectedItemId());
    }
}
