/*
 * Stored user profile with nullable name and avatar columns. Every constructor starts the
 * inherited id at -1, so a new profile reads as unsaved until it is stored.
 */
package com.meldaro.diaries.entities;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.j256.ormlite.field.DatabaseField;

/**
 * Represents a user profile
 */
public final class Profile extends Entity {
    @DatabaseField
    private String name;

    @DatabaseField
    private String avatar;

    public Profile() {
        // Mask 3 sets bits 1 and 2, so both name and avatar end up null.
        this(null, null, 3, null);
    }

    public Profile(String name, String avatar) {
        super(0L, 1, (DefaultConstructorMarker)null);
        this.name = name;
        this.avatar = avatar;
    }

    // Each set bit of the mask replaces the matching argument with null.
    public Profile(String name, String avatar, int mask, DefaultConstructorMarker dummy) {
        this((mask & 1) != 0 ? null : name,
                (mask & 2) != 0 ? null : avatar);
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final String getName() {
        return this.name;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
