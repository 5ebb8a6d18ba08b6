/*
 * Edits one Profile on top of AbstractEditActivity: it binds the name and avatar into the form,
 * checks the name, and saves the entity. A new avatar goes through a temporary PNG in the app's
 * files directory. A built-in drawable, or an image picked from storage after a read-permission
 * check on API 23 and up, is written there and shown. Only on save is it renamed to a per-profile
 * file named "ava_<id>". The avatarChanged flag carries that choice from picking to saving, and
 * onDestroy removes any leftover temp file. Deleting the last profile is refused, and deleting the
 * current profile moves the preference to the first remaining one.
 */
package com.meldaro.diaries.ui.activities.edit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.meldaro.diaries.R;
import com.meldaro.diaries.util.constants.IntentKeys;
import com.meldaro.diaries.components.callbacks.ItemClickListener;
import com.meldaro.diaries.db.DatabaseManager;
import com.meldaro.diaries.entities.Entity;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.ui.behavior.AvatarPickerDialog;
import com.meldaro.diaries.util.BitmapUtils;
import com.meldaro.diaries.util.Logger;
import com.meldaro.diaries.util.Prefs;
import com.meldaro.diaries.util.TaskExecutor;
import com.meldaro.diaries.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class ProfileEditActivity extends AbstractEditActivity<Profile> {
    /**
     * Scratch file under getFilesDir() that holds a chosen but unsaved avatar; saveProfile renames
     * it and onDestroy deletes it.
     */
    private static final String TEMP_AVATAR_FILENAME = "ava_temp.png";

    /**
     * When true, saveProfile moves the temp file into place and renames the profile's avatar;
     * otherwise the stored avatar is left alone.
     */
    private boolean avatarChanged=false;
    /**
     * Raw map from boxed Integer view ids to views, created on first use by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Any failure while writing is reported with a posted snackbar that also resets the shown
     * avatar to the default; nothing is rethrown.
     */
    private void saveAvatarBitmap(Bitmap bitmap) {
        try {
            BitmapUtils.INSTANCE.saveBitmap(bitmap, getTempAvatarFile());
        } catch (Exception e) {
            String error = getString(R.string.error_general);
            postMessage(error, false, true);
        }
    }

    /**
     * getDrawableId turns the picker's item name into a drawable id. The decoded bitmap is saved
     * to the temp file and then shown from that file, so the screen matches what saveProfile will
     * move.
     */
    private void setAvatarFromResource(String name) {
        int id = TaskExecutor.INSTANCE.getDrawableId(this, name);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), id);
        saveAvatarBitmap(bm);
        loadAvatar(TEMP_AVATAR_FILENAME);
    }

    /**
     * Shows default_ava when the name is null or no such file exists under getFilesDir();
     * showSnackbar passes null to clear the avatar.
     */
    private void loadAvatar(String avatar) {
        File avatarFile = null;
        if (avatar != null) {
            avatarFile = new File(getFilesDir(), avatar);
        }
        if (avatarFile != null && avatarFile.exists()) {
            ((CircleImageView) findCachedView(R.id.profile_avatar)).setImageBitmap(BitmapFactory.decodeFile(avatarFile.getAbsolutePath()));
        } else {
            ((CircleImageView) findCachedView(R.id.profile_avatar)).setImageResource(R.drawable.default_ava);
        }
    }

    /**
     * The runtime check runs only on API 23 and up. The answer arrives in
     * onRequestPermissionsResult under the code from getReminderRequestCode, which must match the
     * code checked there.
     */
    private void checkPermissionAndPick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    IntentKeys.instance.getReminderRequestCode());
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, ""), IntentKeys.instance.getSnoozeRequestCode());
    }

    /**
     * With details, the snackbar gets an action that opens a dialog explaining the permission,
     * with a button to the app's system settings. With setDefaultAvatar, the shown avatar is reset
     * after the snackbar appears.
     */
    private void showSnackbar(String message, boolean details, boolean setDefaultAvatar) {
        View view = findViewById(com.meldaro.diaries.pets.R.id.profile_avatar);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        if (details) {
            snackbar.setAction(R.string.permission_button_details, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ProfileEditActivity.this)
                            .setMessage(R.string.permission_details_read_external_message)
                            .setNegativeButton(R.string.dialog_button_close, null)
                            .setPositiveButton(R.string.permission_button_open_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package" URI holding this app's package name picks the
                                    // app's own details screen.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).show();
                }
            });
        }
        snackbar.show();
        if (setDefaultAvatar) {
            loadAvatar(null);
        }
    }

    /**
     * Posting to a Handler on the current thread's looper shows the snackbar after the running
     * callback returns, not inside it.
     */
    private void postMessage(final String error, final boolean details, final boolean clearAva) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showSnackbar(error, details, clearAva);
            }
        });
    }

    private File getTempAvatarFile() {
        return new File(getFilesDir(), TEMP_AVATAR_FILENAME);
    }

    // Looks a view up once and keeps it by id.
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A miss, including a stored null, triggers a fresh findViewById, so a view that wasn't
        // there before is looked up again.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    protected void onAvatarClicked(ImageView avatar) {
        // The keyboard is hidden first so it doesn't cover the dialog.
        TaskExecutor.INSTANCE.hideKeyboard(avatar);
        AvatarPickerDialog dialog = new AvatarPickerDialog();
        dialog.setListener(new ItemClickListener.ItemListener<String>() {
            @Override
            public void onItemSelected(String item) {
                // The flag is set for a built-in avatar here, and for a picked image only once
                // onActivityResult has saved it.
                switch (item) {
                    case "ava_camera.png":
                        // The camera item lets the user pick an image from storage.
                        checkPermissionAndPick();
                        break;
                    default:
                        avatarChanged = true;
                        setAvatarFromResource(item);
                        break;
                }
            }
        });
        // The dialog is shown through the support fragment manager under the tag from
        // getFragmentDialogKey.
        dialog.show(this.getSupportFragmentManager(), IntentKeys.instance.getFragmentDialogKey());
    }

    /**
     * Throws if profile is null. An existing profile fills the name with setTextKeepHint and loads
     * its stored avatar file, and a new profile shows default_ava. After 300 ms the profile_photo
     * view grows from scale 0 to 1 over 300 ms.
     */
    public void bindProfile(Profile profile) {
        Intrinsics.checkParameterIsNotNull(profile, "entity");
        ((CircleImageView) findCachedView(R.id.profile_avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ProfileEditActivity activity = ProfileEditActivity.this;
                activity.onAvatarClicked((CircleImageView) activity.findCachedView(R.id.profile_avatar));
            }
        });
        if (!profile.isNew()) {
            ViewUtils.instance.setTextKeepHint((EditText) findCachedView(R.id.profile_name), profile.getName());
            loadAvatar(profile.getAvatar());
        } else {
            ((CircleImageView) findCachedView(R.id.profile_avatar)).setImageResource(R.drawable.default_ava);
        }

        ((ImageView) findCachedView(R.id.profile_photo)).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findCachedView(R.id.profile_photo)).setScaleX(0);
                ((ImageView) findCachedView(R.id.profile_photo)).setScaleY(0);
                ((ImageView) findCachedView(R.id.profile_photo)).setVisibility(View.VISIBLE);
                ((ImageView) findCachedView(R.id.profile_photo)).animate().scaleX(1).scaleY(1)
                        .setDuration(300).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator()).start();
            }
        }, 300);
    }

    @Override
    public void showEntity(Profile it) {
        this.bindProfile(it);
    }

    @Override
    public boolean applyFormData(Profile it) {
        boolean result = this.saveFields(it);
        return result;
    }

    /**
     * A blank name, empty or only whitespace such as "  ", sets a required-field error and returns
     * false without touching the profile. Otherwise the text is copied into the profile and the
     * result is true.
     */
    public boolean saveFields(Profile profile) {
        Intrinsics.checkParameterIsNotNull(profile, "entity");

         boolean valid = true;
         boolean cancel = true;

        if (StringsKt.isBlank(((EditText) this.findCachedView(R.id.profile_name)).getText())) {
            cancel = false;
            valid = false;
            ((EditText) this.findCachedView(R.id.profile_name)).setError(getString(R.string.error_field_required));
        } else {
            profile.setName(((EditText) this.findCachedView(R.id.profile_name)).getText().toString());
        }
        return valid && cancel;
    }

    /**
     * A new profile goes through the base class save first, before its id is used in the avatar
     * name; id 7 gives "ava_7". An old file with that name is deleted so the rename can land, and
     * Picasso's cache entry for it is cleared so the new image shows up. The entity is then
     * updated in every case.
     */
    protected void saveProfile(Profile profile) {
        if (profile.isNew()) {
            super.saveEntity(profile);
        }

        if (avatarChanged) {
            profile.setAvatar("ava_" + profile.getId());
            File avatarFile = new File(getFilesDir(), profile.getAvatar());
            if (avatarFile.exists()) {
                avatarFile.delete();
            }
            getTempAvatarFile().renameTo(avatarFile);
            Picasso.with(this).invalidate(avatarFile);
        }
        DatabaseManager.INSTANCE.getHelper().updateEntity(profile, Profile.class);
    }

    @Override
    public void saveEntity(Profile it) {
        this.saveProfile(it);
    }

    /**
     * Deleting needs the base class's approval and more than one stored profile, so the only
     * remaining profile can't be removed.
     */
    public boolean checkCanDelete(Profile it) {
        if (super.canDelete(it) && DatabaseManager.INSTANCE.getHelper().countProfiles() > 1L) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canDelete(Profile it) {
        boolean result = this.checkCanDelete(it);
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    public Class<Profile> getEntityClass() {
        return Profile.class;
    }

    @Override
    public int getNewTitleRes() {
        return R.string.activity_profile_new;
    }

    @Override
    public int getEditTitleRes() {
        return R.string.activity_profile_edit;
    }

    /**
     * Starts with the warning text and adds the counts of reminders and events tied to this
     * profile. An extra blank line is added only when both counts are nonzero. For example, 2
     * reminders and 0 events give the warning plus "\n<reminders label>: 2".
     */
    @Override
    public String getDeleteMessage() {
        String info = getString(R.string.delete_warning_associated);
        long reminders = DatabaseManager.INSTANCE.getHelper().getRemindersCount(getEntity().getId());
        long events = DatabaseManager.INSTANCE.getHelper().getEventsCount(getEntity().getId());
        if (reminders != 0 && events != 0) {
            info += "\n";
        }
        if (reminders != 0) {
            info += "\n" + getString(R.string.reminders_remain) + ": " + reminders;
        }
        if (events != 0) {
            info += "\n" + getString(R.string.events_remain) + ": " + events;
        }
        return info;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a successful result for the picker's request code is handled here; every result
        // still goes on to the base class afterward.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentKeys.instance.getSnoozeRequestCode()) {
            if (resultData != null) {
                try {
                    Uri uri = resultData.getData();
                    Bitmap bitmap;
                    // Try-with-resources closes the stream even if decoding throws.
                    try (InputStream input = getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(input);
                    }
                    // Crops and scales to a centered 300x300 thumbnail and recycles the full-size
                    // bitmap.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    saveAvatarBitmap(bitmap);
                    loadAvatar(TEMP_AVATAR_FILENAME);
                    // Reached only when none of the steps above threw, so a failed pick leaves the
                    // flag unchanged.
                    avatarChanged = true;
                } catch (Exception e) {
                    Logger.INSTANCE.logError(e, null);
                    String error = getString(R.string.error_general);
                    // A failure while decoding or opening shows the details action and resets the
                    // avatar to the default.
                    postMessage(error, true, true);
                }
            } else {
                String error = getString(R.string.error_general);
                // A successful result with no data shows the plain message and keeps the current
                // avatar.
                postMessage(error, false, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        ((ImageView) findCachedView(R.id.profile_photo)).animate().scaleX(0).scaleY(0)
                .setDuration(200).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator()).start();
        // The shrink animation runs over 200 ms while the base class handles the back press.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes a chosen avatar that was never saved, so it can't be picked up later; a saved
        // avatar has already been renamed away.
        File tempAvatar = getTempAvatarFile();
        if (tempAvatar.exists()) {
            tempAvatar.delete();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int performCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        if (performCode == IntentKeys.instance.getReminderRequestCode())
        {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String error = getString(R.string.error_permission_denied);
                postMessage(error, true, true);
            } else {
                openImagePicker();
            }
        }
    }

    @Override
    protected void deleteEntity() {
        DatabaseManager.INSTANCE.getHelper().deleteProfile(getEntity());
        // Only when the deleted profile was the current one in Prefs does the first remaining
        // profile become current; if none is found, the preference is left as is.
        if (Prefs.INSTANCE.getCurrentProfile(this) == getEntity().getId()){
            Profile profile = DatabaseManager.INSTANCE.getHelper().getFirstProfile();
            if (profile != null) {
                Prefs.INSTANCE.setCurrentProfile(this, profile.getId());
            }
        }
    }
}
