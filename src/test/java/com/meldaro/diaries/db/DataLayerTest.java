/*
 * Checks the state that the application start leaves behind: the first-start and locale prefs, the
 * reminder notification channel, and a database seeded with one default profile and a category
 * tree. It then stores an event and reads it back through DatabaseHelper from DatabaseManager.
 */
package com.meldaro.diaries.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.meldaro.diaries.DiaryApplication;
import com.meldaro.diaries.R;
import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Event;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The app start and the data layer it opens, through DiaryApplication as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private DatabaseHelper helper() {
        return DatabaseManager.INSTANCE.getHelper();
    }

    @Test
    public void appStartStoresFirstStartAndLanguageAndOpensTheDatabase() {
        // Robolectric creates the application class that the manifest names, so the start-up code
        // has already run.
        assertTrue(app instanceof DiaryApplication);
        assertTrue(Prefs.INSTANCE.contains2(app, app.getString(R.string.key_first_start)));
        assertEquals("en", Prefs.INSTANCE.getLocale(app));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.channel_reminder)));
        assertNotNull(helper());
    }

    @Test
    public void freshDatabaseHoldsTheDefaultProfileAndTheCategoryTree() throws Exception {
        List<Profile> profiles = helper().getProfiles();
        assertEquals(1, profiles.size());
        assertEquals(app.getString(R.string.default_profile_name), profiles.get(0).getName());

        List<Category> categories = helper().getCategories();
        assertFalse(categories.isEmpty());
        boolean hasChild = false;
        for (Category category : categories) {
            if (category.getParent() != null) {
                hasChild = true;
                // Ids rise in insertion order, so a parent id lower than its child's shows that
                // parents were stored first.
                assertTrue("parents are stored before children", category.getParent().getId() < category.getId());
            }
        }
        assertTrue(hasChild);
    }

    @Test
    public void savedEventIsReadBackWithItsProfileAndCategory() throws Exception {
        Profile profile = helper().getFirstProfile();
        Category category = helper().getCategories().get(0);
        Event event = new Event();
        event.setProfile(profile);
        event.setCategory(category);
        event.setText("Vet visit");
        event.setSchedule(new Date());
        event.setStatus(EventStatus.Completed);
        // saveEntity assigns the id on the object passed in, and the read below relies on that.
        helper().saveEntity(event, Event.class);

        Event read = helper().getEntity(Event.class, event.getId());
        assertEquals("Vet visit", read.getText());
        assertEquals(profile.getId(), read.getProfile().getId());
        assertEquals(category.getName(), read.getCategory().getName());
        // A fresh database has no events, so the count is exactly this one.
        assertEquals(1, helper().countEvents());
    }
}
