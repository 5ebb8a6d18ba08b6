/*
 * Base class for stored records. It holds a database-generated id, and exposes that id through
 * both getId and Identifiable.getItemId. The no-argument and masked constructors start the id at
 * -1, so isNew reports true until a stored id replaces it.
 */
package com.meldaro.diaries.entities;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.j256.ormlite.field.DatabaseField;
import com.meldaro.diaries.components.callbacks.Identifiable;

import java.io.Serializable;

public abstract class Entity implements Identifiable, Serializable {

    @DatabaseField(generatedId = true)
    private final long id;

    public Entity() {
        // Mask bit 1 is set here, so the 0 passed is discarded and a freshly built entity gets id
        // -1.
        this(0, 1, null);
    }

    public Entity(long id) {
        this.id = id;
    }

    // Bit 1 of the mask replaces the id with -1, the id of an unsaved entity.
    public Entity(long id, int mask, DefaultConstructorMarker dummy) {
        this((mask & 1) != 0 ? -1L : id);
    }

    public final long getId() {
        return this.id;
    }

    @Override
    public long getItemId() {
        return this.id;
    }

    public final boolean isNew() {
        return this.id == -1;
    }
}
