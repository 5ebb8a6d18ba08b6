/*
 * Robolectric tests for the profile screens: the profiles list in the main activity, the add
 * action's five-profile limit for a free user, and the profile editor. The editor tests cover its
 * name check, avatar picker, storage-permission path and deletion. Tests seed rows through
 * Screens, drive the UI, then check the started intents, views, files in the app's files
 * directory, database rows and the current profile in Prefs. In the avatar picker grid, position 0
 * is the entry that asks for storage access and picks an image. The built-in avatars from the
 * profile_avatars array follow it. A picked avatar is written to ava_temp.png while editing and
 * ends up as ava_<id> once the profile is saved.
 */
package com.meldaro.diaries.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.meldaro.diaries.profiles.Screens.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.Waits;
import com.meldaro.diaries.entities.Category;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.entities.enums.EventStatus;
import com.meldaro.diaries.ui.activities.MainActivity;
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity;
import com.meldaro.diaries.ui.fragment.info.ProfilesFragment;
import com.meldaro.diaries.ui.purchase.PurchaseFragment;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.constants.IntentKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** Issue 7: the profiles list, the profile editor with its avatar picker, delete, the five-profile limit. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final IntentKeys keys = IntentKeys.instance;

    /**
     * Clicks the avatar view and idles so the dialog fragment is committed and shown. It then
     * returns the first RecyclerView in the dialog's window, searched depth-first by Screens.find.
     */
    private RecyclerView openAvatarPicker(FragmentActivity activity) {
        activity.findViewById(R.id.profile_avatar).performClick();
        idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(keys.getFragmentDialogKey());
        return find(picker.getDialog().getWindow().getDecorView(), RecyclerView.class, null);
    }

    // Job 1: the list, a tap opening the editor, the result rebuilding the switcher and the list.
    @Test
    public void profilesListOpensEditorAndItsResultRebuildsTheSwitcher() {
        MainActivity main = startMain(new ProfilesFragment()).get();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(ProfilesFragment.class.getName());
        RecyclerView recycler = list(fragment);
        // Only the seeded default profile exists, named by the default_profile_name string.
        assertEquals(1, recycler.getAdapter().getItemCount());
        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.default_profile_name), ((TextView) row.findViewById(R.id.profile_name)).getText().toString());

        // Tapping a row starts the editor for a result, with that profile as the entity extra.
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(db().getFirstProfile().getId(), ((Profile) started.intent.getSerializableExtra(keys.getEntityKey())).getId());

        // Rex is saved straight to the database and delivered as an OK result. Both the switcher
        // and the list then show two profiles, so both are rebuilt from the database on that
        // result.
        Profile added = profile("Rex");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(keys.getEntityKey(), added));
        idle();
        RecyclerView switcher = (RecyclerView) main.findViewById(R.id.profile_switcher);
        assertEquals(2, switcher.getAdapter().getItemCount());
        assertEquals(2, list(fragment).getAdapter().getItemCount());
    }

    // Job 1 and the five-profile limit: free users get the purchase screen at five, buyers don't.
    @Test
    public void addActionHonoursTheFiveProfileLimitForAFreeUser() {
        // Pets 2 to 4 plus the default profile make four, one below the limit.
        for (int i = 2; i <= 4; i++) profile("Pet " + i);
        MainActivity main = startMain(new ProfilesFragment()).get();

        shadowOf(main).clickMenuItem(R.id.edit_add);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNull(started.intent.getSerializableExtra(keys.getEntityKey()));
        // A new profile is started with the defer request code.
        assertEquals(keys.getDeferRequestCode(), started.requestCode);
        // Clears the queue, so the later null check sees only what the second click started.
        shadowOf(main).clearNextStartedActivities();

        // The fifth profile reaches the limit. The add action then starts no activity and shows
        // PurchaseFragment instead.
        profile("Pet 5");
        shadowOf(main).clickMenuItem(R.id.edit_add);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(PurchaseFragment.class.getName()));

        // The start's restore (on the thread pool) stores the stand-in's "unpaid"; buying comes after it.
        Waits.until("the restored purchase state", () -> Prefs.INSTANCE.contains2(app, app.getString(R.string.key_purchased)));
        Prefs.INSTANCE.putBoolean2(app, app.getString(R.string.key_purchased), true);
        // The purchase screen is popped and the profiles screen shown again. With the purchased
        // flag now true, the add action starts the editor even at five profiles.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.replaceFragment(new ProfilesFragment(), false, true, false);
        idle();
        shadowOf(main).clickMenuItem(R.id.edit_add);
        assertEquals(EditProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 2: blank name refused; a built-in avatar from the picker saved as files/ava_<id>.
    @Test
    public void newProfileNeedsANameAndSavesThePickedAvatarUnderItsId() {
        EditProfileActivity activity = start(EditProfileActivity.class, null);
        // Create mode offers no delete entry.
        assertFalse(deleteOffered(activity));
        save(activity);
        EditText name = (EditText) activity.findViewById(R.id.profile_name);
        assertEquals(app.getString(R.string.error_field_required), name.getError());
        assertFalse(activity.isFinishing());
        // Still only the default profile, so the refused save wrote nothing.
        assertEquals(1, db().countProfiles());

        RecyclerView grid = openAvatarPicker(activity);
        String[] avatars = app.getResources().getStringArray(R.array.profile_avatars);
        // One more item than the built-in avatars: the extra item is the storage-pick entry at
        // position 0.
        assertEquals(avatars.length + 1, grid.getAdapter().getItemCount());
        // Only the children currently laid out are checked, not every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.item_avatar)).getDrawable());
        }
        // Position 1 is the first built-in avatar. Picking it writes ava_temp.png before any save.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(new File(app.getFilesDir(), "ava_temp.png").exists());

        name.setText("Murka");
        save(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 1 relies on the new profile being listed after the default one.
        Profile saved = db().getProfiles().get(1);
        assertEquals("Murka", saved.getName());
        // After saving, the avatar is stored under ava_<id> and ava_temp.png is gone. So the pick
        // is held under a fixed name until the new profile has an id.
        assertEquals("ava_" + saved.getId(), saved.getAvatar());
        assertTrue(new File(app.getFilesDir(), saved.getAvatar()).exists());
        assertFalse(new File(app.getFilesDir(), "ava_temp.png").exists());
        Profile returned = (Profile) shadowOf(activity).getResultIntent().getSerializableExtra(keys.getEntityKey());
        assertEquals(saved.getId(), returned.getId());
    }

    // Job 2: the camera entry asks for storage; denied shows the snackbar, granted picks an image.
    @Test
    public void cameraEntryAsksForStorageThenCropsThePickedImage() {
        // An existing profile, so saving updates its row rather than creating one.
        Profile rex = profile("Rex");
        EditProfileActivity activity = start(EditProfileActivity.class, rex);
        openAvatarPicker(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Without the permission, the storage-pick entry first requests READ_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        View root = activity.getWindow().getDecorView();
        // The denial shows a snackbar whose text is found by searching the decor view.
        assertNotNull(find(root, TextView.class, app.getString(R.string.error_permission_denied)));
        // Clears earlier starts, so the next check sees only the settings intent.
        shadowOf(activity).clearNextStartedActivities();
        // The snackbar's details action opens a dialog, and its positive button opens the app's
        // details page in system settings.
        find(root, TextView.class, app.getString(R.string.permission_button_details)).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the permission granted, the same entry starts a chooser for a result, wrapping
        // ACTION_GET_CONTENT for any image type.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openAvatarPicker(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The content URI is registered with the content resolver, which then serves a 600×400 PNG
        // built in memory.
        Uri image = Uri.parse("content://media/picked/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Saving after the picked image arrives stores a 300×300 avatar from the 600×400 source
        // under ava_<id>, and the profile row names that file.
        save(activity);
        File avatar = new File(app.getFilesDir(), "ava_" + rex.getId());
        Bitmap stored = BitmapFactory.decodeFile(avatar.getPath());
        assertEquals(300, stored.getWidth());
        assertEquals(300, stored.getHeight());
        assertEquals("ava_" + rex.getId(), db().getEntity(Profile.class, rex.getId()).getAvatar());
    }

    // Job 2: a storage pick that never brings an image keeps the stored avatar.
    @Test
    public void deniedStoragePickKeepsTheStoredAvatar() throws Exception {
        Profile rex = profile("Rex");
        File avatar = new File(app.getFilesDir(), "ava_" + rex.getId());
        // An existing, empty avatar file that the profile row points at.
        assertTrue(avatar.createNewFile());
        rex.setAvatar(avatar.getName());
        db().updateEntity(rex, Profile.class);
        EditProfileActivity activity = start(EditProfileActivity.class, rex);
        openAvatarPicker(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Denied, so no chooser is started and no image arrives. The save must leave the stored
        // file in place.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        save(activity);
        assertTrue(avatar.exists());
    }

    // Job 2 and deleting the current profile: counts in the warning, data gone, current handed on.
    @Test
    public void deletingTheCurrentProfileRemovesItsDataAndHandsCurrentOn() {
        Profile first = db().getFirstProfile();
        // With only one profile left, the editor hides the delete entry.
        assertFalse("the last profile can't be deleted", deleteOffered(start(EditProfileActivity.class, first)));

        Profile rex = profile("Rex");
        Category category = db().getCategories().get(0);
        // Rex gets one reminder and two scheduled events. The default profile gets one event,
        // which must survive Rex's deletion.
        reminder(rex, category);
        event(rex, category, EventStatus.Scheduled);
        event(rex, category, EventStatus.Scheduled);
        event(first, category, EventStatus.Scheduled);
        // Rex is made current, so deleting it must hand the current profile on.
        Prefs.INSTANCE.setCurrentProfile(app, rex.getId());

        EditProfileActivity activity = start(EditProfileActivity.class, rex);
        assertTrue(deleteOffered(activity));
        // The warning counts only Rex's one reminder and two events, not the other profile's
        // event.
        assertEquals(warning(1, 2), confirmDelete(activity));
        assertTrue(activity.isFinishing());
        assertEquals(1, db().countProfiles());
        assertEquals(0, db().getEventsCount(rex.getId()));
        assertEquals(0, db().getRemindersCount(rex.getId()));
        assertEquals(1, db().getEventsCount(first.getId()));
        // The current profile falls to the only one left.
        assertEquals(first.getId(), Prefs.INSTANCE.getCurrentProfile(app));
    }
}
